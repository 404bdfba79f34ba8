/*
 * Nine load-source constants, from from_mem to from_content, carrying no data.
 */
package com.aliyun.imageload.entity;

/**
 * ImageLoader定制
 *
 */
public enum BackLoadType {
    from_mem,
    from_http_disk,
    from_work_disk,
    from_network,
    from_asset_cache,
    from_file,
    from_assets,
    from_drawable,
    from_content;
}
