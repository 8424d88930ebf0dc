package com.dratetro.workgroup.remoting.codebase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names each served file by the digest of its content: the URL path of a file is
 * {@code /<context>/<algorithm>-<hex digest>/<file name>}. A path of that form names exactly one
 * content, so a client can cache the jar under its path and check the bytes it downloads against
 * the digest in the path.
 */
public class DigestFileToUrlStrategy
{
	/** The digest segment of a path: algorithm, dash, lower-case hex digest. */
	private static final Pattern DIGEST_SEGMENT = Pattern.compile("/([A-Za-z0-9]+)-([0-9a-f]+)/[^/]+$");

	private final String m_algorithm;

	/**
	 * @param algorithm the MessageDigest algorithm, for example "SHA1"
	 * @throws NoSuchAlgorithmException if the algorithm is not available
	 */
	public DigestFileToUrlStrategy(final String algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest.getInstance(algorithm);
		m_algorithm = algorithm;
	}

	/**
	 * @return the URL path of the file below the context, e.g. {@code /codebase/SHA1-0a1b.../x.jar}
	 */
	public String getPath(final String context, final File file) throws IOException
	{
		try {
			return "/" + context + "/" + m_algorithm + "-" + digest(m_algorithm, Files.readAllBytes(file.toPath())) + "/" + file.getName();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // checked in the constructor
		}
	}

	/**
	 * @return true if the path has the digest form of this strategy (with a known algorithm and a
	 *         digest of the algorithm's length)
	 */
	public static boolean validate(final String path)
	{
		final Matcher m = DIGEST_SEGMENT.matcher(path);
		if (!m.find())
			return false;
		try {
			return MessageDigest.getInstance(m.group(1)).getDigestLength() * 2 == m.group(2).length();
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	/**
	 * Checks content against the digest its path names.
	 *
	 * @throws DigestValidationException if the path has no digest form or the content does not match
	 */
	public static void validate(final String path, final byte[] content) throws DigestValidationException
	{
		if (!validate(path))
			throw new DigestValidationException("No digest in path: " + path);
		final Matcher m = DIGEST_SEGMENT.matcher(path);
		m.find();
		final String actual;
		try {
			actual = digest(m.group(1), content);
		} catch (NoSuchAlgorithmException e) {
			throw new DigestValidationException("Unknown digest algorithm in path: " + path);
		}
		if (!actual.equals(m.group(2)))
			throw new DigestValidationException("Content of " + path + " has digest " + actual);
	}

	private static String digest(final String algorithm, final byte[] content) throws NoSuchAlgorithmException
	{
		final StringBuilder sb = new StringBuilder();
		for (final byte b : MessageDigest.getInstance(algorithm).digest(content))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * Content that does not match the digest of its path.
	 */
	public static class DigestValidationException extends Exception
	{
		private static final long serialVersionUID = 256L;

		public DigestValidationException(final String message)
		{
			super(message);
		}
	}
}
