/*
 * Builds a single runnable jar from the current project's settings and logs each step to a
 * read-only console. Pressing Build stages files in a new temp directory under AioJar in the
 * user's home: a manifest, the contents of each listed jar and of aiojarloader.jar, native files
 * under _natives_, resource files and directories under _resources_, and the project file as
 * project.ini. The staged tree is then zipped into <project>.jar in the project's work directory.
 * The temp directory is deleted unless the checkbox is ticked. When the project is marked
 * self-contained and has a jdk set, the build also zips that Java directory and copies a launcher
 * exe, setting its icon with rcedit.
 */
package com.kw;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class OneJar extends Shell
{
	private StyledText console;
	/**
	 * Shared singleton whose prj supplies every section the build reads; it is static, so all
	 * OneJar windows use the same project.
	 */
	private static AiojarGlobal aiojarGlobal = AiojarGlobal.getInstance();
	/**
	 * Read in createJar's finally block; when ticked, the staged temp directory stays on disk for
	 * inspection.
	 */
	private Button btnKeepTempDirectory;

	/**
	 * Create the shell.
	 */
	public OneJar(Display display) {
		super(display, SWT.SHELL_TRIM);
		this.setImage(SWTResourceManager.getImage(OneJar.class, "/images/aiojar_tp.png"));
		createContents();
	}
	
	/**
	 * Runs a nested event loop until the shell is disposed, so the call blocks the caller until
	 * the window is closed.
	 */
	public void open(Display display)
	{
		this.open();
		while (!isDisposed())
		{
			if (!display.readAndDispatch()) { display.sleep(); }
		}
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents()
	{
		setText("Create All In One Jar");
		setSize(567, 463);
		setLayout(new FormLayout());
		
		console = new StyledText(this, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		console.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		console.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		FormData fd_console = new FormData();
		fd_console.right = new FormAttachment(100, -6);
		fd_console.top = new FormAttachment(0, 6);
		fd_console.left = new FormAttachment(0, 6);
		console.setLayoutData(fd_console);
		
		// keep the last line visible as text is appended
		console.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event e)
			{
				console.setTopIndex(console.getLineCount()-1);
			}
		}
		);
		
		Button btnClose = new Button(this, SWT.NONE);
		// Attaching the console's bottom 6 pixels above Close makes it fill the window above the
		// button row.
		fd_console.bottom = new FormAttachment(btnClose, -6);
		btnClose.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -6);
		fd_btnClose.right = new FormAttachment(100, -6);
		// Offsets from the 100% edges give a fixed 75x25 button pinned to the bottom-right corner.
		fd_btnClose.top = new FormAttachment(100, -31);
		fd_btnClose.left = new FormAttachment(100, -81);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnBuild = new Button(this, SWT.NONE);
		btnBuild.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				createJar();
			}
		});
		FormData fd_btnBuild = new FormData();
		// Build shares Close's row and is aligned to the console's left edge with a width of 75
		// pixels.
		fd_btnBuild.top = new FormAttachment(btnClose, -25);
		fd_btnBuild.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_btnBuild.right = new FormAttachment(console, 75);
		fd_btnBuild.left = new FormAttachment(console, 0, SWT.LEFT);
		btnBuild.setLayoutData(fd_btnBuild);
		btnBuild.setText("Build");
		
		btnKeepTempDirectory = new Button(this, SWT.CHECK);
		btnKeepTempDirectory.setToolTipText("Keeps temp directory, used for debugging build.");
		FormData fd_btnKeepTempDirectory = new FormData();
		fd_btnKeepTempDirectory.top = new FormAttachment(btnBuild, -16);
		fd_btnKeepTempDirectory.bottom = new FormAttachment(btnBuild, 0, SWT.BOTTOM);
		fd_btnKeepTempDirectory.left = new FormAttachment(btnBuild, 6);
		btnKeepTempDirectory.setLayoutData(fd_btnKeepTempDirectory);
		btnKeepTempDirectory.setText("Keep Temp Directory");
		
	}

	/**
	 * SWT normally rejects subclasses of Shell, and this empty override turns that check off.
	 */
	@Override
	protected void checkSubclass()
	{
	}
	
	/**
	 * Runs the whole build inside the Build handler on the UI thread. If a jar fails to extract or
	 * the loader jar is missing, the method returns early. The finally block still cleans up, but
	 * the Java bundle step and the final "Done" are skipped.
	 */
	private void createJar()
	{
		this.console.setText("Building All in one jar file.\n");
		this.console.append("Using project = " + aiojarGlobal.prj.getFileName() + "\n");
		
		File f = new File(aiojarGlobal.prj.getFileName());
		// The project name is the project file's name with a trailing .ini removed, so "demo.ini"
		// becomes "demo"; it names both the work directory and the output jar.
		String projectName = f.getName().replaceFirst("\\.ini$", "");

		// make sure the project directory under AioJar in the users home directory exists
		File workDir = new File(System.getProperty("user.home") + File.separator + "AioJar" + File.separator + projectName);
		if (!workDir.exists())
		{
			workDir.mkdirs();
		}

		// Stores the builder's version in the Project section and saves the file before staging,
		// so the copied project.ini carries that version.
		aiojarGlobal.prj.addValuePair("Project", "aiojarVersion", aiojarGlobal.aiojarVersion);
		aiojarGlobal.prj.writeFile(true);
		
		File tmpDir = null;
		
		try
		{
			// create a temp directory for processing
			do
			{
				// Tries tmp_0 to tmp_9999 under AioJar, with a new Random on each pass, until it
				// finds a name that does not exist yet.
				tmpDir = new File(System.getProperty("user.home") + File.separator + "AioJar" + File.separator + "tmp_" + new Random().nextInt(10000));
			}
			while (tmpDir.exists());
			tmpDir.mkdirs();

			this.console.append("Create manifest.mf file..\n");
			// create manifest.mf file
			createManifest(tmpDir);

			Object[] keys;
			
			// extract source jar files to temp directory
			keys = aiojarGlobal.prj.getSectionKeys("JarFiles");
			for (Object k : keys)
			{
				// extractJar returns true on failure, so the build stops at the first jar that
				// cannot be read.
				if (extractJar(aiojarGlobal.prj.getString("JarFiles", k), tmpDir))
				{
					console.append("  Error extracting jar files.\n");
					return;
				}
			}
			
			// add aiojarloader.jar file
			File tf = new File(System.getProperty("user.dir") + File.separator + "aiojarloader.jar");
			if (!tf.exists())
			{
				tf = new File("E:" + File.separator + "AioJar" + File.separator + "aiojarloader.jar");
				if (!tf.exists())
				{
					// The offset is taken before appending so the style range covers exactly the
					// two lines appended next.
					int pos = console.getCharCount();
					console.append("  Cannot find aiojarloader.jar file.\n");
					console.append("    It should be in the AioJar install directory.\n");
					
					StyleRange r = new StyleRange();
					r.start = pos;
					r.length = console.getCharCount() - pos;
					r.fontStyle = SWT.BOLD;
					r.foreground = SWTResourceManager.getColor(255, 96, 96);
				
					console.setStyleRange(r);
					return;
				}
			}
			// The loader is extracted after the project jars; because extractJar skips files that
			// already exist, a project jar's file wins over the loader's at the same path.
			if (extractJar(tf.getAbsolutePath(), tmpDir))
			{
				console.append("  Error extracting jar files.\n");
				return;
			}
			
			// copy native files
			keys = aiojarGlobal.prj.getSectionKeys("NativeFiles");
			if (keys.length > 0)
			{
				console.append("Copying native files.\n");
			}
			for (Object k : keys)
			{
				copyNative(aiojarGlobal.prj.getString("NativeFiles", k), tmpDir);
			}
			
			// copy resource files
			keys = aiojarGlobal.prj.getSectionKeys("ResourceFiles");
			if (keys.length > 0)
			{
				console.append("Copying resource files.\n");
			}
			for (Object k : keys)
			{
				copyResourceFile(aiojarGlobal.prj.getString("ResourceFiles", k), tmpDir);
			}
			
			// copy resource directories
			keys = aiojarGlobal.prj.getSectionKeys("ResourceDirs");
			if (keys.length > 0)
			{
				console.append("Copying resource directories.\n");
			}
			for (Object k : keys)
			{
				copyResourceDir(aiojarGlobal.prj.getString("ResourceDirs", k), tmpDir);
			}

			// Saved again because copyProject copies the file on disk, not the in-memory values.
			aiojarGlobal.prj.writeFile(true);
			this.console.append("Copy project file.\n");
			copyProject(aiojarGlobal.prj.getFileName(), tmpDir);
			
			this.console.append("Create project jar file.\n");
			// create the project jar file in the project directory
			String zf = workDir.getAbsolutePath() + File.separator + projectName + ".jar";
			byte[] buf = new byte[4096];
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zf)))
			{
				String n;
				// A null extension filter with recursion set to true yields every file under the
				// temp dir; directories become entries only through the paths of their files.
				Iterator<File> it = FileUtils.iterateFiles(new File(tmpDir.getAbsolutePath()), null, true);
				while (it.hasNext())
				{
					File file = it.next();
					try (FileInputStream in = new FileInputStream(file))
					{
						// The entry name is the path relative to tmpDir with forward slashes, so
						// ...\tmp_42\META-INF\MANIFEST.MF becomes META-INF/MANIFEST.MF.
						n = file.getAbsolutePath().replace(tmpDir.getAbsolutePath(), "").substring(1);
						n = n.replace("\\", "/");
						out.putNextEntry(new ZipEntry(n));
						int len;
						while ((len = in.read(buf)) > 0)
						{
							out.write(buf, 0, len);
						}
						out.closeEntry();
					}
				}
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				console.append("  Error creating project jar file.\n");
				return;
			}			
		}
		finally
		{
			try
			{
				// delete temp directory
				if (!this.btnKeepTempDirectory.getSelection())
				{
					FileUtils.deleteDirectory(tmpDir);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The Java bundle step runs only if the jar step finished without an early return, the
		// Project self flag is true, and a jdk path is set.
		String jdk = aiojarGlobal.prj.getString("Project", "jdk");
		if (aiojarGlobal.prj.getBoolean("Project", "self") && jdk != null)
		{
			// create zip file of java
			console.append("Create zip file of Java.\n");
			ZipJavaDir zjd = new ZipJavaDir();
			try
			{
				// create a zip file of the jdk/jre
				String tf = workDir.getAbsolutePath() + File.separator + "jre.zip";
				// Writes jre.zip into the work directory; if zipping throws, the error is logged
				// and the method returns before the exe step and "Done".
				zjd.zipDir(tf, jdk);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				console.append("  Error creating zip file of Java.\n");
				return;
			}
	
			// copy aiolauncher.exe to the executable name
			String rcEdit = System.getProperty("user.dir") + File.separator + "rcedit.exe";
			String buildDir = System.getProperty("user.home") + File.separator + "AioJar";
			String exeName = aiojarGlobal.prj.getString("Project", "exeName");
			if (exeName != null)
			{
				// exeName is resolved inside the work directory. When it is null, both the exe
				// copy and the icon step are skipped.
				exeName = workDir.getAbsolutePath() + File.separator + exeName;
			}
			String icon = aiojarGlobal.prj.getString("Project", "icon");
					
			if (exeName != null)
			{
				File srcFile = new File(System.getProperty("user.dir") + File.separator + "aiolauncher.exe");
				File destFile = new File(exeName);
				try
				{
					FileUtils.copyFile(srcFile, destFile);
				}
				catch (IOException e)
				{
					// A failed copy is only printed to stderr; the icon step still runs on
					// whatever file is at exeName.
					e.printStackTrace();
				}
			}
			
			// run rcedit on exe to set the icon
			if (icon != null && exeName != null)
			{
				int argIndex = 0;
				// The six arguments run "rcedit <exe> --set-icon <icon>" through cmd /C, which
				// ties this step to Windows.
				String[] args = new String[6];
				args[argIndex++] = "cmd";
				args[argIndex++] = "/C";
				args[argIndex++] = rcEdit;
				
				args[argIndex++] = exeName;
				args[argIndex++] = "--set-icon";
				args[argIndex++] = icon;
				
				int exitValue = 0;
				try
				{
					ProcessBuilder pb = new ProcessBuilder();
					pb.command(args);
					pb.directory(new File(buildDir));
					pb.redirectErrorStream(true);
					
					Process process = pb.start();
					StreamGobbler inGobbler = new StreamGobbler(process.getInputStream(), false);
					inGobbler.start();
			
					exitValue = process.waitFor();
					// A nonzero exit code is shown as a bold red line, but the build continues and
					// still prints Done.
					if (exitValue != 0)
					{
						int pos = this.console.getCharCount();
						this.console.append("  Error running rcedit.exe program.\n");
								
						StyleRange r = new StyleRange();
						r.start = pos;
						r.length = this.console.getCharCount() - pos;
						r.fontStyle = SWT.BOLD;
						r.foreground = SWTResourceManager.getColor(255, 96, 96);
									
						this.console.setStyleRange(r);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		this.console.append("Done...\n");
	}	
	
	/**
	 * Unpacks the jar's entries into tmpDir and returns false on success or true if the jar cannot
	 * be opened or read. It skips manifest files, anything under META-INF, entries whose path
	 * resolves outside tmpDir, and files that already exist, so the first jar to supply a path
	 * keeps it.
	 */
	private boolean extractJar(String file, File tmpDir)
	{
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file)))
		{
			ZipEntry ze = zis.getNextEntry();
			byte[] buffer = new byte[32768];
	       
			console.append("Extract jar: " + file + "\n");
			
			File newFile;
			FileOutputStream fos;
			String fileName;
			int len;
			
			while (ze != null)
			{
				fileName = ze.getName();
				
				if (fileName.toLowerCase().endsWith("manifest.mf"))
				{
					ze = zis.getNextEntry();
					continue;
				}
				if (fileName.startsWith("META-INF"))
				{
					ze = zis.getNextEntry();
					continue;
				}
				
				newFile = new File(tmpDir.getAbsolutePath() + File.separator + fileName);
				
				// An entry name such as ../x resolves outside tmpDir and is skipped instead of
				// being written.
				if (!isInsideDir(tmpDir, newFile))
				{
					ze = zis.getNextEntry();
					continue;
				}
				
				if (ze.isDirectory())
				{
					newFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}
	
				if (newFile.exists())
				{
					ze = zis.getNextEntry();
					continue;
				}
				else
				{
					console.append("    " + newFile.getAbsoluteFile() + "\n");
				}
				
				// Parent directories are created here because a jar may list a file without a
				// separate entry for its directory.
				new File(newFile.getParent()).mkdirs();
				
				if (newFile.isDirectory())
				{
					ze = zis.getNextEntry();
					continue;
				}
	
				fos = new FileOutputStream(newFile);
				try
				{
					// zis.read returns only the current entry's bytes and stops at the entry
					// boundary, so each output file gets one entry's data.
					while ((len = zis.read(buffer)) > 0) { fos.write(buffer, 0, len); }
				}
				finally
				{
					fos.close();
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			
			return false;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first. Appending the
	 * separator to the base keeps a sibling like tmp_12 from counting as inside tmp_1. The base
	 * itself counts as inside. An IOException here is caught in extractJar and reported as a
	 * failed extraction.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Copies the file into _natives_ under its own name, so two natives with the same name
	 * overwrite each other and the last one wins. A failure is logged, and the build continues.
	 */
	private void copyNative(String file, File tmpDir)
	{
		File from = new File(file);
		
		File destDir = new File(tmpDir.getAbsolutePath() + File.separator + "_natives_");
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		File destFile = new File(destDir.getAbsolutePath() + File.separator + from.getName());
		
		try
		{
			this.console.append("    " + destFile.getAbsolutePath() + "\n");
			FileUtils.copyFile(from, destFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.console.append("  Error copying native file.\n");
		}
	}
	
	private void copyResourceFile(String file, File tmpDir)
	{
		// Only the text before the first comma is used as the source path; any later
		// comma-separated parts are ignored.
		String[] parts = file.split(",");
		
		File from = new File(parts[0]);
		
		File destDir = new File(tmpDir.getAbsolutePath() + File.separator + "_resources_");
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		// This is a flat copy by bare file name, so same-named resources overwrite each other.
		File destFile = new File(destDir.getAbsolutePath() + File.separator + from.getName());
		
		try
		{
			this.console.append("    " + destFile.getAbsolutePath() + "\n");
			FileUtils.copyFile(from, destFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the directory's contents, not the directory itself, straight into _resources_,
	 * merging them with other resource entries. Errors only print a stack trace.
	 */
	private void copyResourceDir(String path, File tmpDir)
	{
		File dir = new File(path);
		
		File destDir = new File(tmpDir.getAbsolutePath() + File.separator + "_resources_");
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		
		try
		{
			this.console.append("    " + destDir.getAbsolutePath() + "\n");
			FileUtils.copyDirectory(dir, destDir);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The project file is always stored at the staging root as project.ini, whatever its source
	 * name; only the text before the first comma is used as the path.
	 */
	private void copyProject(String file, File tmpDir)
	{
		String[] parts = file.split(",");
		
		File from = new File(parts[0]);
		
		File destDir = new File(tmpDir.getAbsolutePath());
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		File destFile = new File(destDir.getAbsolutePath() + File.separator + "project.ini");
		
		try
		{
			this.console.append("    " + destFile.getAbsolutePath() + "\n");
			FileUtils.copyFile(from, destFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Writes META-INF/MANIFEST.MF with CRLF line endings and a trailing blank line, naming
	 * com.aiojar.AioJarLoader as Main-Class. On failure it logs an error, and the build continues
	 * without a manifest.
	 */
	private void createManifest(File tmpDir)
	{
		File mf = new File(tmpDir.getAbsolutePath() + File.separator + "META-INF");
		if (!mf.exists())
		{
			mf.mkdirs();
		}
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(mf.getAbsolutePath() + File.separator + "MANIFEST.MF"));
			
			out.write("Manifest-Version: 1.0\r\n");
			out.write("Main-Class: com.aiojar.AioJarLoader\r\n\r\n");
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			console.append("  Error creating manifest.mf file.\n");
		}
	}
}
