/*
 * Scans one level of scanState.directory, adding each entry's size from ScanState.sizeOf and
 * recording its lastModified in modifiedTimes, then publishes the total size and count.
 */
package com.wy.copy.huawei;

import java.io.File;

/**
* 文件扫描任务：统计目录中文件的总大小与数量，并记录各文件的修改时间
*/
class FileScanTask implements Runnable {
    final SettingsStore.ScanState scanState;

    FileScanTask(SettingsStore.ScanState scanState) {
        this.scanState = scanState;
    }

    @Override
    public void run() {
        File[] files = this.scanState.directory.listFiles();
        // listFiles returns null when the path is not a readable directory; then neither total is
        // updated.
        if (files != null) {
            int totalSize = 0;
            int fileCount = 0;
            for (File file : files) {
                totalSize = (int) (totalSize + SettingsStore.ScanState.sizeOf(this.scanState, file));
                fileCount++;
                this.scanState.modifiedTimes.put(file, file.lastModified());
            }
            // Totals are set once after the loop, so readers see the previous values until the
            // whole scan ends.
            this.scanState.totalSize.set(totalSize);
            this.scanState.fileCount.set(fileCount);
        }
    }
}
