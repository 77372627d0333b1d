/* Stand-in for the Kernal OCR engine service: reads a VIN from a barcode or QR code in the picture with zxing. */
package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecogService extends Service {
    /** 17 characters of A-Z and 0-9 without I, O and Q. */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        private String imagePath;
        private String result = "";

        /** 0: the engine is ready. */
        public int getInitSmartVisionOcrSDK() {
            return 0;
        }

        // The one template here is the VIN.
        public void AddTemplateFile() {
        }

        public void SetCurrentTemplate(String template) {
        }

        /** 0 when the picture exists, -1 otherwise. */
        public int LoadImageFile(String path, int type) {
            imagePath = path;
            return path != null && new File(path).isFile() ? 0 : -1;
        }

        /** 0 when the picture was read (the result may still be empty), -1 without a picture. */
        public int Recognize(String devcode, String template) {
            result = "";
            if (imagePath == null || !new File(imagePath).isFile()) {
                return -1;
            }
            String text = QRCodeDecoder.syncDecodeQRCode(imagePath);
            Matcher matcher = VIN.matcher(text != null ? text : "");
            if (matcher.find()) {
                result = matcher.group();
            }
            return 0;
        }

        /** The VIN, or "" when none was found; nCharCount[0] gets its length. */
        public String GetResults(int[] nCharCount) {
            nCharCount[0] = result.length();
            return result;
        }

        /** Saves the picture the VIN was read from (the line is not located) as a JPEG. */
        public void svSaveImageResLine(String path) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                new File(path).delete();
            }
        }
    }
}
