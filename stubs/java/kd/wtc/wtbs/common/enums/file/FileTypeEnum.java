// Stand-in for the platform class kd.wtc.wtbs.common.enums.file.FileTypeEnum: the kind of an attendance file, kept in its "type".
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    ALLFILE("1");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
