/* Stand-in for the Kernal plate SDK: its recognition mode switch (there is no plate engine here). */
package com.kernal.plateid;

public class RecogService {
    /** true: recognise from the camera preview. */
    public static boolean recogModel;
}
