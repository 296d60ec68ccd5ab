/*
 * Callback interface that receives each batch of changed download records.
 */
package com.jaldera.providers.downloads;

import java.util.Collection;

public interface DownLoadListener {
	void downChange(Collection<DownloadInfo> infos);
}
