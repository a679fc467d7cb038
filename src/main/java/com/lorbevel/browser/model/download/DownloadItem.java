package com.lorbevel.browser.model.download;

/**
 * One download the browser started.
 */
public class DownloadItem {
}
