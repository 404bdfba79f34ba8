/*
 * Contract for turning one image URI string into an InputStream.
 */
package com.aliyun.imageload.download;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDownloader {
	InputStream getStream(String imageUri) throws IOException;
}
