package melvotra.util;

/**
 * Report for warnings relevant to locations in a file.
 */
public class FileWarningReport extends WarningReport<FileWarning> {
	public FileWarningReport() {
		// Line number is the info code given last to the report.
		super(FileWarning.class, FileWarning.getWarningInfoTypes(), FileWarning.getWarningInfoDescriptions(), FileWarning.WARNINGINFO_LINENUMBER);
	}
}
