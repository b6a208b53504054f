/*
 * Pairs a backup entry name with its list of paths; the constructor keeps the given list reference
 * rather than a copy.
 */
package dev.android.player.framework.data.model;

import java.util.List;

public class BackupItemInfo
{
    /** 备份条目的名称 */
    public String     name;

    public List<String> paths;

    public BackupItemInfo(String name,List<String> paths)
    {
        this.name = name;
        this.paths = paths;
    }
}
