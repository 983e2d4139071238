package com.braberex.desktop.html;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

import app.strings.StringTable;
import com.braberex.util.StringUtils;
import settings.FileTypeHandler;
import settings.TypedFile;

/**
 * Information about an HTML file, holding its stored path, text, applet index and the attribute and
 * parameter sets read from it.
 */
public class HtmlFileInfo extends TypedFile {

	private Properties attributes;
	private Properties parameters;

	private String url;
	private String text;
	private int appletIndex;

	public HtmlFileInfo(final File file) {
		super(file, 256);
		url = "";
		appletIndex = -1;
		text = "";
		attributes = new Properties();
		parameters = new Properties();
	}

	/**
	 * @param other  The file info to copy
	 */
	public HtmlFileInfo(final HtmlFileInfo other) {
		super(other);
		// The copy shares the other instance's Properties objects rather than duplicating them, so
		// changes through either are seen by both.
		parameters = other.getParameters();
		attributes = other.getAttributes();
		url = other.getUrl();
		appletIndex = other.getAppletIndex();
		text = other.getText();
	}

	public HtmlFileInfo(final TypedFile typedFile) {
		super(typedFile);
		url = "";
		appletIndex = -1;
		text = "";
		attributes = new Properties();
		parameters = new Properties();
	}

	public final String getText() {
		return text;
	}

	public final void setText(final String aString) {
		text = aString;
	}

	/**
	 * @return The stored path, absolute or relative to the file's folder
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @param aString The path, absolute or relative to the file's folder
	 */
	public final void setUrl(final String aString) {
		url = aString;
	}

	public final int getAppletIndex() {
		return appletIndex;
	}

	public final void setAppletIndex(final int index) {
		appletIndex = index;
	}

	/**
	 * @param reference
	 * @return The resolved path, relative to the given file
	 */
	public final String relativeTo(final File reference) {
		final String path = resolvePath();
		return makeRelativePath(path, reference);
	}

	/**
	 * @param path
	 * @return The path, relative to this file
	 */
	public final String relativePath(final String path) {
		return makeRelativePath(path, getFile());
	}

	/**
	 * Makes the path relative to the reference file when both share the same root;
	 * otherwise the path is returned unchanged.
	 *
	 * @param path
	 * @param reference
	 * @return The relative path
	 */
	public final String makeRelativePath(final String path, final File reference) {

		// When the roots differ there is no relative form, so the path is returned unchanged.
		if (sameRoot(path, reference)) {

			final StringTokenizer referenceTokenizer = new StringTokenizer(reference.getAbsolutePath(), File.separator);
			final StringTokenizer pathTokenizer = new StringTokenizer(path, File.separator);

			int equalPrefixSize = 0;
			String lastToken = "";

			// Counts the leading folder names shared by both paths; lastToken keeps the first path
			// token that differed, or the last shared one.
			while (referenceTokenizer.hasMoreElements()) {
				final String referenceToken = referenceTokenizer.nextToken();

				if (pathTokenizer.hasMoreElements()) {
					lastToken = pathTokenizer.nextToken();
					if (referenceToken.equals(lastToken))
						equalPrefixSize++;
					else {
						break;
					}
				} else {
					break;
				}
			}

			String relativePath = "";
			// Under the condition on a system property, the parent steps are skipped when no
			// prefix is shared; otherwise one step is added per remaining reference token.
			if (!StringUtils.contains(System.getProperty(StringTable.getString(427)).toLowerCase(), StringTable.getString(5273)) || 0 < equalPrefixSize)

				while (referenceTokenizer.hasMoreElements()) {
					referenceTokenizer.nextToken();
					relativePath += StringTable.getString(5281) + File.separator;
				}

			// The reference's own name counts as one of its tokens, so a reference file
			// contributes a step for itself as well as for its folders.
			relativePath += lastToken;

			while (pathTokenizer.hasMoreElements())
				relativePath += File.separator + pathTokenizer.nextToken();

			return relativePath;

		}

		return path;
	}

	/**
	 * @return The canonical path of the stored path, resolved against the file's folder when relative
	 */
	public final String resolvePath() {
		final File urlFile = new File(url);

		try {

			if (urlFile.isAbsolute())
				return urlFile.getCanonicalPath();

			final String parentPath = getFile().getParent();
			// A relative stored path is resolved against the folder of this file, not the working
			// directory.
			return (new File(parentPath + File.separator + url)).getCanonicalPath();

		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Reached only when canonicalisation fails; the absolute form is then relative to the
		// working directory.
		return urlFile.getAbsolutePath();
	}

	/**
	 * @return Returns the attributes.
	 */
	public final Properties getAttributes() {
		return attributes;
	}

	/**
	 * @param properties The attributes to set.
	 */
	public final void setAttributes(final Properties properties) {
		this.attributes = properties;
	}

	/**
	 * @return Returns the parameters.
	 */
	public final Properties getParameters() {
		return parameters;
	}

	/**
	 * @param properties The parameters to set.
	 */
	public final void setParameters(final Properties properties) {
		this.parameters = properties;
	}

	/**
	 * @param path
	 * @param reference
	 * @return TRUE if the path and the reference file have the same root
	 */
	public final boolean sameRoot(final String path, final File reference) {
		try {
			File pathRoot = new File(path);

			// The reference is canonicalised but the path is not, so a relative path has no parent
			// chain back to a root and compares unequal.
			File referenceRoot = new File(reference.getCanonicalPath());

			while (pathRoot.getParentFile() != null)
				pathRoot = pathRoot.getParentFile();

			while (referenceRoot.getParentFile() != null)
				referenceRoot = referenceRoot.getParentFile();

			return pathRoot.equals(referenceRoot);

		} catch (final IOException e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * @param file
	 * @param parser
	 * @param filterByExtension  When TRUE, only files with some extensions are examined
	 * @return The detected file
	 * @throws IOException
	 * @throws SAXException
	 */
	public static final TypedFile detect(final File file, final SAXParser parser, final boolean filterByExtension)
			throws IOException, SAXException {

		// Both this value and the fallback in detectSafely use the same type code for an
		// undetected file.
		int fileType = 1073741824;
		String version = null;
		final FileTypeHandler fileTypeChecker = new FileTypeHandler();

		if (file.isDirectory()) {
			fileType = 4;
		} else {

			final String fileName = file.getName().toLowerCase();

			if (fileName.endsWith(StringTable.getString(3180))
					|| fileName.endsWith(StringTable.getString(3186))) {
				try {
					// Files with either of the two extensions are returned as HtmlFileInfo without
					// reading their content.
					final TypedFile htmlFile = new HtmlFileInfo(file);
					return htmlFile;
				} catch (final Exception e) {

					// Fall back to detecting the type from the content.
					fileTypeChecker.detect(parser, file);
					fileType = fileTypeChecker.getFileType();
					version = fileTypeChecker.getVersion();
					return new TypedFile(file, fileType, version);
				}
			} else {

				// The content is examined unless filtering by extension excludes the file.
				if (!filterByExtension || fileName.endsWith(StringTable.getString(3465)) || fileName.endsWith(StringTable.getString(3193))) {
					// One exact file name gets a fixed type without parsing.
					if (fileName.equals(StringTable.getString(5169))) {
						fileType = 64;
					} else {
						fileTypeChecker.detect(parser, file);
						fileType = fileTypeChecker.getFileType();
						version = fileTypeChecker.getVersion();
					}
				}

			}
		}

		return new TypedFile(file, fileType, version);

	}

	/**
	 * @param file
	 * @param parser
	 * @return A TypedFile
	 */
	public static final TypedFile detectType(final File file, final SAXParser parser) {
		return detectSafely(file, parser, true);
	}

	/**
	 * @param file
	 * @param parser
	 * @param filterByExtension  When TRUE, only files with some extensions are examined
	 * @return A TypedFile; on errors, one with an undetected type
	 */
	public static final TypedFile detectSafely(final File file, final SAXParser parser, final boolean filterByExtension) {
		try {
			return detect(file, parser, filterByExtension);
		} catch(final SAXException e) {
			System.err.println(StringTable.getString(5151) + file + StringTable.getString(5166) + e);
		} catch(final IOException e) {
			System.err.println(StringTable.getString(5151) + file + StringTable.getString(5166) + e);
		}
		// Parse or read failures are logged and turned into an undetected result, so callers never
		// see these exceptions.
		return new TypedFile(file, 1073741824);
	}

}
