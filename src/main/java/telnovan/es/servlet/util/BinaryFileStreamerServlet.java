/*
 * Serves a file from the JVM temporary directory as a download, named by the fileName request
 * parameter, and handles POST the same as GET. doGet answers 404 for a missing name, a path that
 * resolves outside the temp directory, or a file that is absent or unreadable. Otherwise it sets
 * an attachment header and passes the file to streamFile. streamFile copies the file to the
 * response and closes the streams.
 */
package telnovan.es.servlet.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BinaryFileStreamerServlet extends HttpServlet {

	public static final String OCTET_STREAM_MIME_TYPE = "application/octet-stream";

	
	/**
	 * Initialize the servlet.
	 * 
	 * @param config
	 *            the servlet's configuration
	 * 
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	// ---------------------------->> doPost()

	/**
	 * POSTs are translated to GETs, since it's a read-only service.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doGet(req, res);
	}

	// ---------------------------->> doGet()

	/**
	 * Handle and respond to a GET request from a client. In this case we simply
	 * stream back the contents of the file.
	 * 
	 * @param req
	 *            the client's request
	 * @param res
	 *            the client's response
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		try {
			// reset clears any buffered output and headers so the response starts empty; it throws
			// IllegalStateException if the response is already committed.
			res.reset();

			String fileName = req.getParameter("fileName");
			String displayName = req.getParameter("displayName");

			if (fileName == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"No fileName specified");
				return;
			}

			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			// fileName may contain separators or "..", which the canonical check below resolves
			// before any file is opened.
			File file = new File(tempDir, fileName);

			// compare path components so that sibling directories sharing the prefix are rejected
			if (!file.getAbsoluteFile().getCanonicalFile().toPath().startsWith(
					tempDir.getAbsoluteFile().getCanonicalFile().toPath())) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"File outside temp area");
				return;
			}

			if (!file.exists() || !file.canRead()) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"File doesn't exist or is not readable");
				return;
			}

			if ((displayName == null) || ("".equals(displayName))) {
				// With no display name, the raw fileName, including any subdirectory part, becomes
				// the download name.
				displayName = fileName;
			}

			// keep quotes and line breaks out of the header value
			displayName = displayName.replaceAll("[\"\\r\\n]", "_");

			res.setContentType(OCTET_STREAM_MIME_TYPE);
			res
					.setHeader("Content-Disposition", "attachment;filename=\""
							+ displayName + "\"");

			// Headers must be set before the output stream is written, or they are lost once the
			// response commits.
			streamFile(file, res.getOutputStream());

		} catch (Exception e) {
			// Any exception is only printed; the client then gets whatever was already written,
			// possibly nothing.
			e.printStackTrace();
		}
	}

	private void streamFile(File f, ServletOutputStream sos) throws IOException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis);
			bos = new BufferedOutputStream(sos);

			int bytesRead;
			// Copies in chunks of up to 1024 bytes; read returns -1 only at end of file, and a
			// short final read writes only bytesRead bytes.
			byte[] buf = new byte[1024];

			while ((bytesRead = bis.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, bytesRead);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// The error text goes to the same stream after any bytes already sent, so the client
			// can receive part of the file followed by this message.
			sos.print("Error: " + e.getMessage());
		} finally {
			// All streams are closed here whether or not the copy succeeded, so the file handle is
			// released on error too.
			if (fis != null)
				fis.close();
			if (bis != null)
				bis.close();
			if (bos != null)
				bos.close();
			if (sos != null) {
				sos.flush();
				sos.close();
			}
		}
	}
}
