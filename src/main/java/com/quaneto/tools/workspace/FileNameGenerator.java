package com.quaneto.tools.workspace;

import java.io.File;

/**
 * 文件名称生成器
 * <p>
 * File name generator
 */
public interface FileNameGenerator {

    /**
     * 生成文件
     *
     * @param dirName 文件夹名称
     * @param suffix  文件后缀
     * @return 文件
     */
    File generateFileByTimestamp(String dirName, String suffix);
}
