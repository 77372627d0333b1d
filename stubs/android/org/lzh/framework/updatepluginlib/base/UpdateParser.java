/* Stand-in for the UpdatePlugin library: turns the server's answer into an Update. */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {
    Update parse(String httpResponse);
}
