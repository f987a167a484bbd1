/*
 * Builds and runs the SWT main window of an editor for "All In One Jar" projects, which are held
 * as one shared IniFile in the AiojarGlobal singleton (ag.prj). The file's sections are Project,
 * JarFiles, NativeFiles, ResourceFiles and ResourceDirs. Each widget listener writes its edit
 * straight into ag.prj and sets the changed flag, so the window itself keeps no copy of the
 * project beyond the table rows. New, Open and Save As replace ag.prj and then call fillPage to
 * rebuild every table and field from it. Save writes ag.prj to disk and clears changed only when
 * the write reports success. Close, New and Open first offer to save unsaved changes by firing the
 * Save menu item's listener.
 */
package com.kw;

import com.rkw.IniFile;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The shell is built in two steps: createContents lays out most widgets, then the constructor adds
 * the execute-name and icon widgets, which attach to controls that must already exist. Every
 * handler reads and writes the static ag.prj rather than a field of this window.
 */
public class AllInOneJar extends Shell {
	private Text className;
	private Text keyValuePairs;
	private Table jarTable;
	private TableColumn tblclmnJarName;
	private Table nativeTable;
	private TableColumn tblclmnNativeName;
	private Table resourceTable;
	/**
	 * Bare project name shown in the title and used as the .ini base name; the literal "Untitled"
	 * marks a project that has no chosen name yet.
	 */
	private String saveName = null;
	private Group jarGroup;
	private Group grpNativeFiles;
	private Group grpResourceFiles;
	private TableColumn tblclmnType;
	private TableColumn tblclmnResourceName;
	/**
	 * Singleton shared with the dialogs this window opens; its prj field is replaced whenever a
	 * project is created, opened or reset.
	 */
	private static AiojarGlobal ag = AiojarGlobal.getInstance();
	private Label lblJarPath;
	private Composite jarButtons;
	private Label lblNativePath;
	private Composite nativeButtons;
	private Group jarInfoGroup;
	private Label lblResourcePath;
	private Composite resourceButtons;
	private FormData fd_jarGroup;
	/**
	 * Dirty flag: set by every edit handler, cleared after a successful save, a build, or a reset
	 * to a fresh project.
	 */
	private boolean changed = false;
	private Combo pathCombo;
	private Label lblPath;
	/**
	 * Stays true only while the constructor runs createContents, so the extract-path modify
	 * listener ignores changes made during setup.
	 */
	private boolean firstTime = true;
	/**
	 * Descriptions indexed in step with pathCombo's three items (0 = java.io.tmpdir, 1 =
	 * user.home, 2 = user.dir); the modify listener shows the entry for the selected index in
	 * lblPath.
	 */
	private String[] pathInfo ={"Temp directory that Java uses."
		                       ,"Logged in users home directory."
		                       ,"Directory were program was started from.",
	};
	private Button btnHelp;
	private FormData fd_lblPath;
	private Text txtJavaPath;
	private Label lblName;
	private Button btnSelfContained;
	private Text txtExeName;
	private Label lblExecuteName;
	private Label lblJavaPath;
	private Text txtIconFile;
	private Label lblIconFile;
	/**
	 * Kept as a field so the close, New and Open handlers can run the save logic by firing this
	 * item's Selection listeners.
	 */
	private MenuItem mntmSave;
	
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			Display display = Display.getDefault();
			AllInOneJar shell = new AllInOneJar(display);
			shell.open();
			shell.layout();
			// Standard SWT event loop: dispatch pending events and sleep when none are queued,
			// until the main shell is disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * @param display
	 */
	public AllInOneJar(Display display) {
		// SHELL_TRIM gives a resizable window with title, minimize, maximize and close; the
		// minimum size keeps the three side-by-side table groups and the 260-pixel info group
		// usable.
		super(display, SWT.SHELL_TRIM);
		setMinimumSize(new Point(800, 500));
		// Closing with unsaved changes asks whether to save. On Yes the Save listener runs
		// synchronously; if the changed flag is still set afterwards (name dialog cancelled or
		// write failed), doit is set false and the window stays open. On No, or when nothing
		// changed, the close goes ahead.
		addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (changed) {
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Changes have been made.\n\nSave changes?");
					if (mb.open()==SWT.YES) {
						mntmSave.notifyListeners(SWT.Selection, new Event());
						e.doit=!changed;
						if (changed) return;
					}
				}
			}
		});
		setImage(SWTResourceManager.getImage(AllInOneJar.class, "/images/aiojar_tp.png"));
		createContents();
		// Cleared before any further setup so that later extract-path changes are copied into
		// ag.prj and lblPath.
		firstTime = false;
		// lblPath was still null when pathCombo.select(0) ran in createContents, so the
		// description for the default index is set here.
		lblPath.setText(pathInfo[0]);
		// These widgets attach to txtJavaPath, lblJavaPath and pathCombo, which only exist once
		// createContents has returned, so they are created here instead. They start disabled and
		// are enabled by the Self-Contained check box or by fillPage.
		lblExecuteName = new Label(jarInfoGroup, SWT.NONE);
		lblExecuteName.setEnabled(false);
		FormData fd_lblExecuteName = new FormData();
		fd_lblExecuteName.top = new FormAttachment(txtJavaPath, 6);
		fd_lblExecuteName.left = new FormAttachment(lblJavaPath, 0, SWT.LEFT);
		lblExecuteName.setLayoutData(fd_lblExecuteName);
		lblExecuteName.setText("Execute Name:");
		
		txtExeName = new Text(jarInfoGroup, SWT.BORDER);
		txtExeName.setToolTipText("Enter a executable file name ending in .exe.");
		txtExeName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Stored on every key release, so ag.prj always holds the current text even when
				// no other event fires.
				ag.prj.addSection("Project", "exeName", txtExeName.getText());
				changed=true;
			}
		});
		txtExeName.setEnabled(false);
		FormData fd_txtExeName = new FormData();
		fd_txtExeName.right = new FormAttachment(35);
		fd_txtExeName.top = new FormAttachment(lblExecuteName, 0, SWT.TOP);
		fd_txtExeName.left = new FormAttachment(lblExecuteName, 6);
		txtExeName.setLayoutData(fd_txtExeName);
		
		lblIconFile = new Label(jarInfoGroup, SWT.NONE);
		lblIconFile.setEnabled(false);
		FormData fd_lblIconFile = new FormData();
		fd_lblIconFile.top = new FormAttachment(txtExeName, 0, SWT.TOP);
		fd_lblIconFile.left = new FormAttachment(txtExeName, 6);
		lblIconFile.setLayoutData(fd_lblIconFile);
		lblIconFile.setText("Icon File:");
		
		txtIconFile = new Text(jarInfoGroup, SWT.BORDER);
		txtIconFile.setToolTipText("Select an ICO type file to use as the executables desktop icon.");
		txtIconFile.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ag.prj.addSection("Project", "icon", txtIconFile.getText());
				changed = true;
			}
		});
		txtIconFile.setEnabled(false);
		FormData fd_txtIconFile = new FormData();
		fd_txtIconFile.top = new FormAttachment(lblIconFile, 0, SWT.TOP);
		fd_txtIconFile.left = new FormAttachment(lblIconFile, 6);
		txtIconFile.setLayoutData(fd_txtIconFile);
		
		Button btnIconBrowse = new Button(jarInfoGroup, SWT.ARROW);
		// The icon text field stretches up to the arrow button on its right.
		fd_txtIconFile.right = new FormAttachment(btnIconBrowse);
		btnIconBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
			    fd.setText("Open");
			    fd.setFilterPath("C:/");
			    String[] filterExt = { "*.ico", "*.*" };
			    fd.setFilterExtensions(filterExt);
			    String selected = fd.open();
			    // FileDialog.open returns null when the user cancels, leaving the field and
			    // project unchanged.
			    if (selected!=null) {
			       txtIconFile.setText(selected);
			       ag.prj.addValuePair("Project", "icon", selected);
			       changed = true;
			    }
			    
			}
		});
		FormData fd_btnIconBrowse = new FormData();
		fd_btnIconBrowse.top = new FormAttachment(txtIconFile, 0, SWT.TOP);
		// Places the browse arrow in the same 17-pixel-wide column as pathCombo's right edge,
		// lining it up with the other arrow buttons.
		fd_btnIconBrowse.right = new FormAttachment(pathCombo, 17, SWT.RIGHT);
		fd_btnIconBrowse.left = new FormAttachment(pathCombo);
		btnIconBrowse.setLayoutData(fd_btnIconBrowse);
		btnIconBrowse.setText("New Button");
		// Lower-cased OS name stored on the shared singleton for code that reads ag.osName.
		ag.osName = System.getProperty("os.name").toLowerCase();
		
		saveName = "Untitled";
		setText("All In One Jar ("+saveName+")");
		// Projects live in an AioJar folder under the user's home directory, created on first use;
		// for example a home of /home/u gives /home/u/AioJar/Untitled.ini as the starting file
		// name.
		File f = new File(System.getProperty("user.home")+File.separator+"AioJar");
		if (!f.exists()) {
			f.mkdirs();
		}
		// The IniFile is created with a null path, so it starts empty; the five sections are added
		// so later lookups and additions have a section to work with.
		ag.prj = new IniFile(null);
		ag.prj.setFileName(f.getAbsolutePath()+File.separator+saveName+".ini");
		ag.prj.addSection("Project");
		ag.prj.addSection("JarFiles");
		ag.prj.addSection("NativeFiles");
		ag.prj.addSection("ResourceFiles");
		ag.prj.addSection("ResourceDirs");
		// Seeds the extract path with the combo's current text, which is item 0 ("java.io.tmpdir")
		// after createContents selected it.
		ag.prj.addValuePair("Project", "extractPath", pathCombo.getText());
		
		// When JAVA_HOME is set and non-empty it pre-fills the Java path field and the project's
		// jdk key; otherwise both stay unset.
		String javaHome = System.getenv("JAVA_HOME");
		if (javaHome!=null && javaHome.length()>0) {
			txtJavaPath.setText(javaHome);
			ag.prj.addValuePair("Project", "jdk", javaHome);
		}
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		// The empty parentheses are a placeholder; the constructor replaces the title with the
		// project name once createContents returns.
		setText("All In One Jar ()");
		setSize(812, 559);
		setLayout(new FormLayout());
		
		Menu menu = new Menu(this, SWT.BAR);
		setMenuBar(menu);
		
		MenuItem mntmFile = new MenuItem(menu, SWT.CASCADE);
		mntmFile.setText("File");
		
		Menu fileMenu = new Menu(mntmFile);
		mntmFile.setMenu(fileMenu);
		
		MenuItem mntmNew = new MenuItem(fileMenu, SWT.NONE);
		mntmNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the user chooses to save and the save does not clear changed, the early
				// return leaves the current project and screen untouched. Answering No discards
				// the changes and goes on with the reset.
				if (changed) {
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Changes have been made.\n\nSave changes?");
					if (mb.open()==SWT.YES) {
						mntmSave.notifyListeners(SWT.Selection, new Event());
						e.doit=!changed;
						if (changed) return;
					}
				}
				
				// Resets the screen and builds the same empty five-section project as the
				// constructor, then fillPage sets the title from the new file name and clears the
				// remaining fields.
				jarTable.removeAll();
				nativeTable.removeAll();
				resourceTable.removeAll();
				className.setText("");
				keyValuePairs.setText("");
				pathCombo.setText(pathCombo.getItem(0));
				saveName = "Untitled";
				setText("All In One Jar ("+saveName+")");
				File f = new File(System.getProperty("user.home")+File.separator+"AioJar");
				if (!f.exists()) {
					f.mkdirs();
				}
				ag.prj = new IniFile(null);
				ag.prj.setFileName(f.getAbsolutePath()+File.separator+saveName+".ini");
				ag.prj.addSection("Project");
				ag.prj.addSection("JarFiles");
				ag.prj.addSection("NativeFiles");
				ag.prj.addSection("ResourceFiles");
				ag.prj.addSection("ResourceDirs");
				ag.prj.addValuePair("Project", "extractPath", pathCombo.getItem(0));
				fillPage();
				changed = false;
			}
		});
		mntmNew.setText("New");
		
		MenuItem mntmOpen = new MenuItem(fileMenu, SWT.NONE);
		mntmOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (changed) {
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Changes have been made.\n\nSave changes?");
					if (mb.open()==SWT.YES) {
						mntmSave.notifyListeners(SWT.Selection, new Event());
						e.doit=!changed;
						if (changed) return;
					}
				}
				// The open dialog starts in the AioJar project folder and offers .ini files first.
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterPath(System.getProperty("user.home")+File.separator+"AioJar");
				dlg.setFilterExtensions(new String[]{"*.ini","*.*"});
				String fn = dlg.open();
				if (fn!=null) {
					File f = new File(fn);
					if (f.exists()) {
						// The IniFile is loaded from the chosen path, and that path becomes the
						// file name that Save later uses.
						ag.prj = new IniFile(f.getAbsolutePath());
						// Older project files may lack an extract path; defaulting it to item 0
						// lets fillPage always find a value for the combo.
						if (!ag.prj.keyExists("Project", "extractPath")) {
							ag.prj.addValuePair("Project", "extractPath", pathCombo.getItem(0));
						}
						fillPage();
						changed = false;
					}
				}
			}
		});
		mntmOpen.setText("Open");
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		mntmSave = new MenuItem(fileMenu, SWT.NONE);
		mntmSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An unnamed project asks for a name first. A name still equal to "Untitled" after
				// the dialog ends the save with changed left as it was, which is how the close and
				// New handlers detect a cancelled save.
				if ("Untitled".equals(saveName)) {
					ProjectName pn = new ProjectName(getDisplay());
					saveName = pn.open(getDisplay());
				}
				if ("Untitled".equals(saveName)) {
					return;
				}
				// The file keeps the directory of the current project file but takes the new name;
				// for example /home/u/AioJar/Untitled.ini saved as demo becomes
				// /home/u/AioJar/demo.ini.
				File f = new File(new File(ag.prj.getFileName()).getParent()+File.separator+saveName+".ini");
				File d = f.getParentFile();
				if (!d.exists()) {
					d.mkdirs();
				}
				ag.prj.setFileName(f.getAbsolutePath());
				// writeFile's boolean result decides the dirty flag: a false return keeps changed
				// set so callers treat the save as not done.
				changed = !ag.prj.writeFile();
			}
		});
		mntmSave.setText("Save");
		
		MenuItem mntmSaveAs = new MenuItem(fileMenu, SWT.NONE);
		mntmSaveAs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The old name is kept so a cancelled name dialog can restore it and so the saved
				// file's header can record it.
				String oldName = saveName;
				ProjectName pn = new ProjectName(getDisplay());
				saveName = pn.open(getDisplay());
				if ("Untitled".equals(saveName)) {
					saveName = oldName;
					return;
				}
				// Save As always writes into the AioJar folder under the user's home, unlike Save,
				// which keeps the current file's directory.
				File f = new File(System.getProperty("user.home")+File.separator+"AioJar"+File.separator+saveName+".ini");
				File d = f.getParentFile();
				if (!d.exists()) {
					d.mkdirs();
				}
				System.out.println(f.getAbsolutePath());
				ag.prj.setFileName(f.getAbsolutePath());
				// The copy is written with a "# Saved from <old name>" header line. If the write
				// fails the method returns and the current project stays loaded; on success the
				// window drops to a fresh untitled project.
				if (!ag.prj.writeFile("# Saved from "+oldName, true)) {
					return;
				}
				// now reset screen
				jarTable.removeAll();
				nativeTable.removeAll();
				resourceTable.removeAll();
				className.setText("");
				keyValuePairs.setText("");
				pathCombo.setText(pathCombo.getItem(0));
				saveName = "Untitled";
				setText("All In One Jar ("+saveName+")");
				f = new File(System.getProperty("user.home")+File.separator+"AioJar");
				if (!f.exists()) {
					f.mkdirs();
				}
				ag.prj = new IniFile(null);
				ag.prj.setFileName(f.getAbsolutePath()+File.separator+saveName+".ini");
				ag.prj.addSection("Project");
				ag.prj.addSection("JarFiles");
				ag.prj.addSection("NativeFiles");
				ag.prj.addSection("ResourceFiles");
				ag.prj.addSection("ResourceDirs");
				ag.prj.addValuePair("Project", "extractPath", pathCombo.getItem(0));
				fillPage();
				changed = false;
			}
		});
		mntmSaveAs.setText("Save As");
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		MenuItem mntmExit = new MenuItem(fileMenu, SWT.NONE);
		mntmExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// close() goes through the shell's close listener, so Exit gets the same
				// unsaved-changes prompt as the window's close button.
				close();
			}
		});
		mntmExit.setText("Exit");
		
		MenuItem mntmConfigure = new MenuItem(menu, SWT.CASCADE);
		mntmConfigure.setText("Configure");
		
		Menu configureMenu = new Menu(mntmConfigure);
		mntmConfigure.setMenu(configureMenu);
		
		MenuItem mntmPreferences = new MenuItem(configureMenu, SWT.NONE);
		mntmPreferences.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ConfigScreen cs = new ConfigScreen(getDisplay());
				cs.open();
			}
		});
		mntmPreferences.setText("Preferences");
		
		MenuItem mntmActions = new MenuItem(menu, SWT.CASCADE);
		mntmActions.setText("Actions");
		
		Menu actionsMenu = new Menu(mntmActions);
		mntmActions.setMenu(actionsMenu);
		
		MenuItem mntmBuildAioJar = new MenuItem(actionsMenu, SWT.NONE);
		mntmBuildAioJar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Building needs a main class name. The project is written to disk first so the
				// build dialog works from the saved file, and the project then counts as
				// unchanged.
				String cName = className.getText();
				if (cName!=null && cName.length()>0) {
					ag.prj.writeFile(true);
					changed = false;
					OneJar oj = new OneJar(getDisplay());
					oj.open(getDisplay());
				} else {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR|SWT.OK);
					mb.setText("User Error");
					mb.setMessage("No Class Name given.");
					mb.open();
				}
			}
		});
		mntmBuildAioJar.setText("Build AiO Jar");
		
		MenuItem mntmHelp = new MenuItem(menu, SWT.CASCADE);
		mntmHelp.setText("Help");
		
		Menu helpMenu = new Menu(mntmHelp);
		mntmHelp.setMenu(helpMenu);
		
		MenuItem mntmAbout = new MenuItem(helpMenu, SWT.NONE);
		mntmAbout.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				About about = new About(getDisplay());
				about.open(getDisplay());
			}
		});
		mntmAbout.setText("About");
		new MenuItem(helpMenu, SWT.SEPARATOR);
		
		MenuItem mntmHelpContents = new MenuItem(helpMenu, SWT.NONE);
		mntmHelpContents.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				// Opens the bundled AioJar.html help page in a separate shell; the in-panel Help
				// button opens the same page.
				hp.open(getDisplay(), "AioJar.html", null);
			}
		});
		mntmHelpContents.setText("Help");
		
		jarGroup = new Group(this, SWT.NONE);
		jarGroup.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Fits the single name column to the group: its width is the client width minus
				// the table trim and 5 pixels, minus the vertical scroll bar width when the rows
				// are taller than the client area plus header. For example a 300-pixel area with a
				// 4-pixel trim gives 291, or 274 with a 17-pixel scroll bar.
				Rectangle area = jarGroup.getClientArea();
				Point size = jarTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = jarTable.getVerticalBar();
				int width = area.width - jarTable.computeTrim(0,0,0,0).width - 5;
				if (size.y > area.height + jarTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = jarTable.getSize();
				// When the table is shrinking the column is narrowed before the table, and when
				// growing the table is widened before the column, so at every step the column is
				// no wider than the table.
				if (oldSize.x > area.width) {
					tblclmnJarName.setWidth(width);
					jarTable.setSize(area.width, area.height);
				} else {
					jarTable.setSize(area.width, area.height);
					tblclmnJarName.setWidth(width);
				}
			}
		});
		jarGroup.setText("Jar Files");
		jarGroup.setLayout(new FillLayout(SWT.HORIZONTAL));
		fd_jarGroup = new FormData();
		// A single-number FormAttachment is a percentage of the shell width, so the jar, native
		// and resource groups split the width at about 29 percent and 59 percent.
		fd_jarGroup.right = new FormAttachment(29);
		fd_jarGroup.top = new FormAttachment(0, 5);
		fd_jarGroup.left = new FormAttachment(0, 6);
		jarGroup.setLayoutData(fd_jarGroup);
		
		lblJarPath = new Label(this, SWT.BORDER);
		FormData fd_lblJarPath = new FormData();
		lblJarPath.setLayoutData(fd_lblJarPath);
		
		grpNativeFiles = new Group(this, SWT.NONE);
		grpNativeFiles.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpNativeFiles.getClientArea();
				Point size = nativeTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = nativeTable.getVerticalBar();
				int width = area.width - nativeTable.computeTrim(0,0,0,0).width - 5;
				if (size.y > area.height + nativeTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = nativeTable.getSize();
				if (oldSize.x > area.width) {
					tblclmnNativeName.setWidth(width);
					nativeTable.setSize(area.width, area.height);
				} else {
					nativeTable.setSize(area.width, area.height);
					tblclmnNativeName.setWidth(width);
				}
			}
		});
		grpNativeFiles.setText("Native Files");
		grpNativeFiles.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpNativeFiles = new FormData();
		fd_grpNativeFiles.bottom = new FormAttachment(jarGroup, 0, SWT.BOTTOM);
		fd_grpNativeFiles.top = new FormAttachment(jarGroup, 0, SWT.TOP);
		fd_grpNativeFiles.right = new FormAttachment(59);
		fd_grpNativeFiles.left = new FormAttachment(jarGroup, 6);
		grpNativeFiles.setLayoutData(fd_grpNativeFiles);
		
		grpResourceFiles = new Group(this, SWT.NONE);
		grpResourceFiles.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpResourceFiles.getClientArea();
				Point size = resourceTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = resourceTable.getVerticalBar();
				int width = area.width - resourceTable.computeTrim(0,0,0,0).width - 5;
				// The resource table also has a Type column, so only the space left after it goes
				// to the name column; with the example above that is 291 - 60 = 231 pixels.
				width -= tblclmnType.getWidth();
				if (size.y > area.height + resourceTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = resourceTable.getSize();
				if (oldSize.x > area.width) {
					tblclmnResourceName.setWidth(width);
					
					resourceTable.setSize(area.width, area.height);
				} else {
					resourceTable.setSize(area.width, area.height);
					tblclmnResourceName.setWidth(width);
				}
			}
		});
		grpResourceFiles.setText("Resource Files");
		grpResourceFiles.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpResourceFiles = new FormData();
		fd_grpResourceFiles.bottom = new FormAttachment(grpNativeFiles, 0, SWT.BOTTOM);
		fd_grpResourceFiles.top = new FormAttachment(grpNativeFiles, 0, SWT.TOP);
		fd_grpResourceFiles.right = new FormAttachment(100, -6);
		fd_grpResourceFiles.left = new FormAttachment(grpNativeFiles, 6);
		grpResourceFiles.setLayoutData(fd_grpResourceFiles);
		
		jarButtons = new Composite(this, SWT.NONE);
		fd_lblJarPath.right = new FormAttachment(jarButtons, 0, SWT.RIGHT);
		// The jar group's bottom is tied to the buttons below it, and those buttons sit just above
		// the path label, which in turn sits just above the info group, so the tables take all the
		// height the info group leaves.
		fd_jarGroup.bottom = new FormAttachment(jarButtons, -6);
		FormData fd_jarButtons = new FormData();
		fd_jarButtons.right = new FormAttachment(jarGroup, 0, SWT.RIGHT);
		fd_jarButtons.top = new FormAttachment(lblJarPath, -31, SWT.TOP);
		fd_jarButtons.bottom = new FormAttachment(lblJarPath, -6);
		fd_jarButtons.left = new FormAttachment(0, 6);
		
		jarTable = new Table(jarGroup, SWT.BORDER | SWT.FULL_SELECTION);
		jarTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (jarTable.getSelectionCount()>0) {
					// Shows the full path stored on the clicked row; the row text holds only the
					// file name.
					lblJarPath.setText((String)jarTable.getSelection()[0].getData("path"));
				} else {
					lblJarPath.setText("");
				}
			}
		});
		jarTable.setHeaderVisible(true);
		jarTable.setLinesVisible(true);
		
		tblclmnJarName = new TableColumn(jarTable, SWT.NONE);
		tblclmnJarName.setWidth(100);
		tblclmnJarName.setText("Jar Name");
		jarButtons.setLayout(new FormLayout());
		jarButtons.setLayoutData(fd_jarButtons);
		
		Button btnAddJar = new Button(jarButtons, SWT.NONE);
		FormData fd_btnAddJar = new FormData();
		fd_btnAddJar.right = new FormAttachment(0,101);
		fd_btnAddJar.top = new FormAttachment(0);
		fd_btnAddJar.left = new FormAttachment(0, 5);
		btnAddJar.setLayoutData(fd_btnAddJar);
		btnAddJar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// MULTI lets several jars be chosen at once. open returns null on cancel;
				// otherwise getFileNames returns names relative to getFilterPath, so each full
				// path is rebuilt from both.
				FileDialog fd = new FileDialog(getShell(), SWT.MULTI);
			    fd.setText("Open");
			    fd.setFilterPath("C:/");
			    String[] filterExt = { "*.jar", "*.*" };
			    fd.setFilterExtensions(filterExt);
			    String selected = fd.open();
			    if (selected!=null) {
			       
			       for (String p:fd.getFileNames()) {
			    	   File f = new File(fd.getFilterPath()+File.separator+p);
			    	   boolean found = false;
			    	   // A jar whose absolute path already appears in the table is skipped, so
			    	   // picking the same file twice adds one row.
			    	   for (TableItem ti:jarTable.getItems()) {
			    		   String d = (String)ti.getData("path");
			    		   if (d.equals(f.getAbsolutePath())) {
			    			   found = true;
			    			   break;
			    		   }
			    	   }
			    	   if (!found) {
			    		   TableItem t = new TableItem(jarTable, SWT.NONE);
			    		   t.setText(f.getName());
			    		   t.setData("path", f.getAbsolutePath());
			    		   // The project entry is keyed by the bare file name with the full path
			    		   // as value, and delete later removes it by the row text, which is that
			    		   // same name.
			    		   ag.prj.addValuePair("JarFiles", f.getName(), f.getAbsolutePath());
			    		   changed = true;
			    	   }
			       }
			    }
			}
		});
		btnAddJar.setText("Add Jar");
		
		Button btnDeleteJar = new Button(jarButtons, SWT.NONE);
		FormData fd_btnDeleteJar = new FormData();
		fd_btnDeleteJar.top = new FormAttachment(btnAddJar, 0, SWT.TOP);
		fd_btnDeleteJar.right = new FormAttachment(100,-6);
		fd_btnDeleteJar.left = new FormAttachment(100,-102);
		btnDeleteJar.setLayoutData(fd_btnDeleteJar);
		btnDeleteJar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected row is deleted, after a confirmation; it is removed from
				// the JarFiles section by name and then disposed.
				if (jarTable.getSelectionCount()>0) {
					TableItem ti = jarTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Delete selected jar '"+ti.getText()+"'?");
					if (mb.open()==SWT.YES) {
						ag.prj.removeValuePair("JarFiles", ti.getText());
						ti.dispose();
						changed = true;
					}
				}
				
			}
		});
		btnDeleteJar.setText("Delete Jar");
		
		nativeButtons = new Composite(this, SWT.NONE);
		FormData fd_nativeButtons = new FormData();
		fd_nativeButtons.right = new FormAttachment(grpNativeFiles, 0, SWT.RIGHT);
		fd_nativeButtons.left = new FormAttachment(jarButtons, 6);
		
		nativeTable = new Table(grpNativeFiles, SWT.BORDER | SWT.FULL_SELECTION);
		nativeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (nativeTable.getSelectionCount()>0) {
					lblNativePath.setText((String)nativeTable.getSelection()[0].getData("path"));
				} else {
					lblNativePath.setText("");
				}
			}
		});
		nativeTable.setHeaderVisible(true);
		nativeTable.setLinesVisible(true);
		
		tblclmnNativeName = new TableColumn(nativeTable, SWT.NONE);
		tblclmnNativeName.setWidth(100);
		tblclmnNativeName.setText("Native Name");
		nativeButtons.setLayout(new FormLayout());
		nativeButtons.setLayoutData(fd_nativeButtons);
		
		Button btnAddNative = new Button(nativeButtons, SWT.NONE);
		FormData fd_btnAddNative = new FormData();
		fd_btnAddNative.right = new FormAttachment(0, 101);
		fd_btnAddNative.top = new FormAttachment(0);
		fd_btnAddNative.left = new FormAttachment(0, 6);
		btnAddNative.setLayoutData(fd_btnAddNative);
		btnAddNative.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.MULTI);
			    fd.setText("Open");
			    fd.setFilterPath("C:/");
			    String[] filterExt = null;
			    // The native filter depends on the raw OS name: .dll on Windows, .so on Linux,
			    // .jnilib and .dylib on Mac or Darwin. Any other OS leaves the filter array null.
			    String osName = System.getProperty("os.name");
			    if (osName.startsWith("Win")) {
			    	filterExt = new String[]{"*.dll","*.*"};
			    } else if (osName.startsWith("Linux")) {
			    	filterExt = new String[]{"*.so","*.*"};
			    } else if (osName.startsWith("Mac") || osName.startsWith("Darwin")) {
			    	filterExt = new String[]{"*.jnilib", "*.dylib", "*.*"};
			    }
			    fd.setFilterExtensions(filterExt);
			    String selected = fd.open();
			    if (selected!=null) {
			       
			       // Same duplicate check and project entry as for jars, but into the NativeFiles
			       // section.
			       for (String p:fd.getFileNames()) {
			    	   File f = new File(fd.getFilterPath()+File.separator+p);
			    	   boolean found = false;
			    	   for (TableItem ti:nativeTable.getItems()) {
			    		   String d = (String)ti.getData("path");
			    		   if (d.equals(f.getAbsolutePath())) {
			    			   found = true;
			    			   break;
			    		   }
			    	   }
			    	   if (!found) {
			    		   TableItem t = new TableItem(nativeTable, SWT.NONE);
			    		   t.setText(f.getName());
			    		   t.setData("path", f.getAbsolutePath());
			    		   ag.prj.addValuePair("NativeFiles", f.getName(), f.getAbsolutePath());
			    		   changed = true;
			    	   }
			       }
			    }
				
			}
		});
		btnAddNative.setText("Add Native");
		
		Button btnDeleteNative = new Button(nativeButtons, SWT.NONE);
		FormData fd_btnDeleteNative = new FormData();
		fd_btnDeleteNative.top = new FormAttachment(btnAddNative, 0, SWT.TOP);
		fd_btnDeleteNative.right = new FormAttachment(100, -6);
		fd_btnDeleteNative.left = new FormAttachment(100,-102);
		btnDeleteNative.setLayoutData(fd_btnDeleteNative);
		btnDeleteNative.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (nativeTable.getSelectionCount()>0) {
					TableItem ti = nativeTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Delete selected native file '"+ti.getText()+"'?");
					if (mb.open()==SWT.YES) {
						ag.prj.removeValuePair("NativeFiles", ti.getText());
						ti.dispose();
						changed = true;
					}
				}
			}
		});
		btnDeleteNative.setText("Delete Native");
		
		resourceButtons = new Composite(this, SWT.NONE);
		FormData fd_resourceButtons = new FormData();
		fd_resourceButtons.right = new FormAttachment(100,-6);
		fd_resourceButtons.left = new FormAttachment(nativeButtons, 6);
		
		resourceTable = new Table(grpResourceFiles, SWT.BORDER | SWT.FULL_SELECTION);
		resourceTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (resourceTable.getSelectionCount()>0) {
					lblResourcePath.setText((String)resourceTable.getSelection()[0].getData("path"));
				} else {
					lblResourcePath.setText("");
				}
			}
		});
		resourceTable.setHeaderVisible(true);
		resourceTable.setLinesVisible(true);
		
		tblclmnResourceName = new TableColumn(resourceTable, SWT.NONE);
		tblclmnResourceName.setWidth(100);
		tblclmnResourceName.setText("Resource Name");
		
		tblclmnType = new TableColumn(resourceTable, SWT.NONE);
		tblclmnType.setWidth(60);
		tblclmnType.setText("Type");
		resourceButtons.setLayout(new FormLayout());
		resourceButtons.setLayoutData(fd_resourceButtons);
		
		Button btnAddResource = new Button(resourceButtons, SWT.NONE);
		FormData fd_btnAddResource = new FormData();
		fd_btnAddResource.right = new FormAttachment(0, 101);
		fd_btnAddResource.top = new FormAttachment(0);
		fd_btnAddResource.left = new FormAttachment(0, 5);
		btnAddResource.setLayoutData(fd_btnAddResource);
		btnAddResource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// AddResource returns null on cancel; otherwise ResourceData tells whether a file
				// or a directory was chosen and carries its path.
				AddResource ar = new AddResource(getDisplay());
				ResourceData rd = ar.open(getDisplay());
				if (rd!=null) {
					TableItem ti = new TableItem(resourceTable,SWT.NONE);
					File f = null;
					// The Boolean stored under "type" lets delete pick the right section: true for
					// ResourceFiles, false for ResourceDirs.
					if (rd.isFile) {
						f = new File(rd.fileName);
						ti.setText(0, f.getName());
						ti.setText(1, "File");
						ti.setData("path", rd.fileName);
						ti.setData("type", true);
					} else {
						f = new File(rd.directoryPath);
						ti.setText(0, f.getName());
						ti.setText(1, "Dir");
						ti.setData("path", rd.directoryPath);
						ti.setData("type", false);
					}
					// A table row is always added, but the project entry is written only if no
					// entry with that name exists yet, so an earlier path stored under the same
					// name is kept.
					if (rd.isFile) {
						if (!ag.prj.keyExists("ResourceFiles", f.getName())) {
							ag.prj.addValuePair("ResourceFiles", f.getName(), rd.fileName);
						}
					} else {
						if (!ag.prj.keyExists("ResourceDirs", f.getName())) {
							ag.prj.addValuePair("ResourceDirs", f.getName(),rd.directoryPath);
						}
					}
					changed = true;
				}
			}
		});
		btnAddResource.setText("Add Resource");
		
		Button btnDeleteResource = new Button(resourceButtons, SWT.NONE);
		FormData fd_btnDeleteResource = new FormData();
		fd_btnDeleteResource.right = new FormAttachment(100,-6);
		fd_btnDeleteResource.top = new FormAttachment(btnAddResource, 0, SWT.TOP);
		fd_btnDeleteResource.left  = new FormAttachment(100,-102);
		btnDeleteResource.setLayoutData(fd_btnDeleteResource);
		btnDeleteResource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (resourceTable.getSelectionCount()>0) {
					TableItem ti = resourceTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_QUESTION);
					mb.setText("Question");
					mb.setMessage("Delete selected resource '"+ti.getText()+"'?");
					if (mb.open()==SWT.YES) {
						// The stored type decides which section the name is removed from, since
						// files and directories are kept in separate sections.
						boolean isFile = (Boolean)ti.getData("type");
						
						if (isFile) {
							ag.prj.removeValuePair("ResourceFiles", ti.getText(0));
						} else {
							ag.prj.removeValuePair("ResourceDirs", ti.getText(0));
						}
						ti.dispose();
						changed = true;
					}
				}
			}
		});
		btnDeleteResource.setText("Delete Resource");
		
		jarInfoGroup = new Group(this, SWT.NONE);
		fd_lblJarPath.top = new FormAttachment(jarInfoGroup, -21, SWT.TOP);
		fd_lblJarPath.bottom = new FormAttachment(jarInfoGroup, -6);
		fd_lblJarPath.left = new FormAttachment(jarInfoGroup, 0, SWT.LEFT);
		jarInfoGroup.setText("Jar Info");
		jarInfoGroup.setLayout(new FormLayout());
		FormData fd_jarInfoGroup = new FormData();
		// The info group is fixed at 260 pixels tall, anchored 6 pixels above the shell's bottom
		// edge.
		fd_jarInfoGroup.top = new FormAttachment(100, -260);
		fd_jarInfoGroup.bottom = new FormAttachment(100, -6);
		fd_jarInfoGroup.right = new FormAttachment(resourceButtons, 0, SWT.RIGHT);
		fd_jarInfoGroup.left = new FormAttachment(0, 6);
		jarInfoGroup.setLayoutData(fd_jarInfoGroup);
		
		lblName = new Label(jarInfoGroup, SWT.NONE);
		FormData fd_lblName = new FormData();
		fd_lblName.right = new FormAttachment(0,92);
		fd_lblName.top = new FormAttachment(0, 5);
		fd_lblName.left = new FormAttachment(0, 7);
		lblName.setLayoutData(fd_lblName);
		lblName.setText("Class Name:");
		
		className = new Text(jarInfoGroup, SWT.BORDER);
		className.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The main class is stored through the three-argument addSection form under
				// Project/className, the key that fillPage reads back.
				ag.prj.addSection("Project", "className", className.getText());
				changed = true;
			}
		});
		FormData fd_className = new FormData();
		fd_className.top = new FormAttachment(lblName, 0, SWT.TOP);
		className.setLayoutData(fd_className);
		Button btnSelectClass = new Button(jarInfoGroup, SWT.ARROW);
		fd_className.right = new FormAttachment(btnSelectClass, -6);
		btnSelectClass.setToolTipText("Select class name from jar list.");
		btnSelectClass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectMainClass smc = new SelectMainClass(getDisplay(),SWT.APPLICATION_MODAL|SWT.SHELL_TRIM);
				// The class picker gets the current project so it can work from the jars listed in
				// it; a null result means nothing was chosen.
				smc.initScreen(ag.prj);
				String mainClass = smc.open(getDisplay());
				if (mainClass!=null) {
					className.setText(mainClass);
					ag.prj.addSection("Project", "className", mainClass);
					changed = true;
				}
			}
		});
		FormData fd_btnSelectClass = new FormData();
		fd_btnSelectClass.top = new FormAttachment(className, 0, SWT.TOP);
		btnSelectClass.setLayoutData(fd_btnSelectClass);
		btnSelectClass.setText("New Button");
		
		Label lblJvmArguments = new Label(jarInfoGroup, SWT.NONE);
		FormData fd_lblJvmArguments = new FormData();
		fd_lblJvmArguments.top = new FormAttachment(className, 6);
		fd_lblJvmArguments.left = new FormAttachment(lblName, 0, SWT.LEFT);
		lblJvmArguments.setLayoutData(fd_lblJvmArguments);
		lblJvmArguments.setText("Key/Value Pairs:");
		
		keyValuePairs = new Text(jarInfoGroup, SWT.BORDER);
		// The hint shows the expected form; the text is stored as a single string under
		// Project/keyValues without being parsed here.
		keyValuePairs.setMessage("key=value, key=value, ...");
		keyValuePairs.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				changed = true;
				ag.prj.addValuePair("Project", "keyValues", keyValuePairs.getText());
			}
		});
		FormData fd_keyValuePairs = new FormData();
		fd_keyValuePairs.right = new FormAttachment(100, -6);
		fd_keyValuePairs.top = new FormAttachment(className, 6);
		keyValuePairs.setLayoutData(fd_keyValuePairs);
		
		Label lblExtractPath = new Label(jarInfoGroup, SWT.NONE);
		fd_btnSelectClass.left = new FormAttachment(lblExtractPath, -23, SWT.LEFT);
		fd_btnSelectClass.right = new FormAttachment(lblExtractPath, -6);
		FormData fd_lblExtractPath = new FormData();
		fd_lblExtractPath.top = new FormAttachment(btnSelectClass, 0, SWT.TOP);
		lblExtractPath.setLayoutData(fd_lblExtractPath);
		lblExtractPath.setText("Extract Path:");
		
		pathCombo = new Combo(jarInfoGroup, SWT.READ_ONLY);
		fd_lblExtractPath.left = new FormAttachment(pathCombo, -71, SWT.LEFT);
		fd_lblExtractPath.right = new FormAttachment(pathCombo, -6);
		pathCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Ignored during construction. Afterwards the selected index picks the matching
				// description, and the combo text, one of the three property names, becomes the
				// project's extract path.
				if (!firstTime) {
					int x = pathCombo.getSelectionIndex();
					if (x>=0 && x<pathInfo.length && lblPath!=null) {
						lblPath.setText(pathInfo[x]);
					}
					ag.prj.addValuePair("Project", "extractPath", pathCombo.getText());
				}
			}
		});
		pathCombo.setToolTipText("Path to extract native files to.");
		// Only property names are stored, not resolved paths; the order must match pathInfo.
		pathCombo.setItems(new String[] {"java.io.tmpdir", "user.home", "user.dir"});
		FormData fd_pathCombo = new FormData();
		fd_pathCombo.top = new FormAttachment(lblExtractPath, 0, SWT.TOP);
		pathCombo.setLayoutData(fd_pathCombo);
		pathCombo.select(0);
		
		lblPath = new Label(jarInfoGroup, SWT.NONE);
		fd_pathCombo.left = new FormAttachment(lblPath, -108, SWT.LEFT);
		fd_pathCombo.right = new FormAttachment(lblPath, -6);
		lblPath.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		fd_lblPath = new FormData();
		fd_lblPath.top = new FormAttachment(pathCombo, 0, SWT.TOP);
		// A FormAttachment of (100, -209) places the description label 209 pixels from the group's
		// right edge, and the combo attaches to its left.
		fd_lblPath.left = new FormAttachment(100, -209);
		lblPath.setLayoutData(fd_lblPath);
		
		lblNativePath = new Label(this, SWT.BORDER);
		fd_nativeButtons.top = new FormAttachment(lblNativePath, -30, SWT.TOP);
		fd_nativeButtons.bottom = new FormAttachment(lblNativePath, -6);
		FormData fd_lblNativePath = new FormData();
		fd_lblNativePath.left = new FormAttachment(lblJarPath, 6);
		fd_lblNativePath.right = new FormAttachment(nativeButtons, 0, SWT.RIGHT);
		lblNativePath.setLayoutData(fd_lblNativePath);

		
		lblResourcePath = new Label(this, SWT.BORDER);
		fd_resourceButtons.top = new FormAttachment(lblResourcePath, -31, SWT.TOP);
		fd_resourceButtons.bottom = new FormAttachment(lblResourcePath, -6);
		fd_lblNativePath.bottom = new FormAttachment(lblResourcePath, 0, SWT.BOTTOM);
		fd_lblNativePath.top = new FormAttachment(lblResourcePath, 0, SWT.TOP);
		FormData fd_lblResourcePath = new FormData();
		fd_lblResourcePath.left = new FormAttachment(lblNativePath, 6);
		fd_lblResourcePath.top = new FormAttachment(jarInfoGroup, -21, SWT.TOP);
		fd_lblResourcePath.bottom = new FormAttachment(jarInfoGroup, -6);
		fd_lblResourcePath.right = new FormAttachment(jarInfoGroup, 0, SWT.RIGHT);
		lblResourcePath.setLayoutData(fd_lblResourcePath);
		
		btnHelp = new Button(jarInfoGroup, SWT.NONE);
		fd_lblPath.right = new FormAttachment(btnHelp, 0, SWT.RIGHT);
		btnHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "AioJar.html", null);
			}
		});
		FormData fd_btnHelp = new FormData();
		fd_btnHelp.left = new FormAttachment(100, -43);
		fd_btnHelp.right = new FormAttachment(100, -6);
		btnHelp.setLayoutData(fd_btnHelp);
		btnHelp.setText("Help");
		
		lblJavaPath = new Label(jarInfoGroup, SWT.NONE);
		FormData fd_lblJavaPath = new FormData();
		// The Java path row sits below the key/value field, and the class name and key/value
		// fields share its left edge so the three inputs line up.
		fd_lblJavaPath.bottom = new FormAttachment(keyValuePairs, 21, SWT.BOTTOM);
		fd_lblJavaPath.top = new FormAttachment(keyValuePairs, 6);
		fd_lblJavaPath.left = new FormAttachment(0, 8);
		lblJavaPath.setLayoutData(fd_lblJavaPath);
		lblJavaPath.setText("Java Path:");
		
		txtJavaPath = new Text(jarInfoGroup, SWT.BORDER);
		fd_keyValuePairs.left = new FormAttachment(txtJavaPath, 0, SWT.LEFT);
		fd_className.left = new FormAttachment(txtJavaPath, 0, SWT.LEFT);
		txtJavaPath.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				changed=true;
				ag.prj.addValuePair("Project", "jdk", txtJavaPath.getText());
			}
		});
		// The Help button's bottom is fixed at 150 pixels from the group's top, independent of the
		// rows above.
		fd_btnHelp.bottom = new FormAttachment(0, 150);
		FormData fd_txtJavaPath = new FormData();
		fd_txtJavaPath.left = new FormAttachment(lblJvmArguments, 6);
		fd_txtJavaPath.top = new FormAttachment(keyValuePairs, 6);
		txtJavaPath.setLayoutData(fd_txtJavaPath);
		
		Button btnSelectJdk = new Button(jarInfoGroup, SWT.ARROW);
		btnSelectJdk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell(), SWT.NONE);
				dd.setText("Select JDK");
				dd.setFilterPath("C:/");
				String selected = dd.open();
				if (selected!=null) {
					changed = true;
					txtJavaPath.setText(selected);
					ag.prj.addValuePair("Project", "jdk", txtJavaPath.getText());
				}
			}
		});
		fd_txtJavaPath.right = new FormAttachment(btnSelectJdk, -6);
		FormData fd_btnSelectJdk = new FormData();
		fd_btnSelectJdk.left = new FormAttachment(btnHelp, -17);
		fd_btnSelectJdk.right = new FormAttachment(btnHelp, 0, SWT.RIGHT);
		fd_btnSelectJdk.top = new FormAttachment(keyValuePairs, 6);
		btnSelectJdk.setLayoutData(fd_btnSelectJdk);
		btnSelectJdk.setText("New Button");
		
		btnSelfContained = new Button(jarInfoGroup, SWT.CHECK);
		btnSelfContained.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the check state as "true" or "false" under Project/self, enables or
				// disables the execute-name and icon widgets to match, and writes the project file
				// at once. This handler does not set the changed flag.
				ag.prj.addValuePair("Project", "self",Boolean.toString(btnSelfContained.getSelection()));
				if (btnSelfContained.getSelection()) {
					lblExecuteName.setEnabled(true);
					txtExeName.setEnabled(true);
					lblIconFile.setEnabled(true);
					txtIconFile.setEnabled(true);
				} else {
					lblExecuteName.setEnabled(false);
					txtExeName.setEnabled(false);
					lblIconFile.setEnabled(false);
					txtIconFile.setEnabled(false);
				}
				ag.prj.writeFile(true);
			}
		});
		btnSelfContained.setToolTipText("* (Experimental)");
		FormData fd_btnSelfContained = new FormData();
		fd_btnSelfContained.left = new FormAttachment(btnHelp, -134, SWT.LEFT);
		fd_btnSelfContained.right = new FormAttachment(btnHelp, -6);
		// The check box is placed at 80 percent of the info group's height.
		fd_btnSelfContained.top = new FormAttachment(80);
		btnSelfContained.setLayoutData(fd_btnSelfContained);
		btnSelfContained.setText("Self-Contained App.");
	}

	/**
	 * Rebuilds the whole page from ag.prj; called after New, Open and Save As have replaced the
	 * project. Missing sections give null key arrays and leave their table empty.
	 */
	private void fillPage() {
		Object[] keys;
		keys = ag.prj.getSectionKeys("JarFiles");
		jarTable.removeAll();
		if (keys!=null) {
			for (Object k:keys) {
				// Only the stored path matters; the row name comes from that path, not from the
				// key.
				String v = ag.prj.getString("JarFiles", k);
				TableItem ti = new TableItem(jarTable,SWT.NONE);
				File f = new File(v);
				ti.setText(f.getName());
				ti.setData("path", f.getAbsolutePath());
			}
		}
		keys = ag.prj.getSectionKeys("NativeFiles");
		nativeTable.removeAll();
		if (keys!=null) {
			for (Object k:keys) {
				String v = ag.prj.getString("NativeFiles", k);
				TableItem ti = new TableItem(nativeTable,SWT.NONE);
				File f = new File(v);
				ti.setText(f.getName());
				ti.setData("path", f.getAbsolutePath());
			}
		}
		keys = ag.prj.getSectionKeys("ResourceFiles");
		resourceTable.removeAll();
		if (keys!=null) {
			for (Object k:keys) {
				String v = ag.prj.getString("ResourceFiles", k);
				TableItem ti = new TableItem(resourceTable,SWT.NONE);
				File f = new File(v);
				ti.setText(0,f.getName());
				ti.setText(1,"File");
				ti.setData("path", f.getAbsolutePath());
				ti.setData("type", true);
			}
		}
		// The resource table is not cleared again, so directory rows are appended after the file
		// rows loaded just above.
		keys = ag.prj.getSectionKeys("ResourceDirs");
		if (keys!=null) {
			for (Object k:keys) {
				String v = ag.prj.getString("ResourceDirs", k);
				TableItem ti = new TableItem(resourceTable,SWT.NONE);
				File f = new File(v);
				ti.setText(0, f.getName());
				ti.setText(1, "Dir");
				ti.setData("path", f.getAbsolutePath());
				ti.setData("type", false);
			}
		}
		// Class name and key/value text are only set when present; New and Save As clear these two
		// fields themselves before calling here.
		String cn = ag.prj.getString("Project", "className");
		if (cn!=null) {
			className.setText(cn);
		}
		
		String args = ag.prj.getString("Project", "keyValues");
		if (args!=null) {
			keyValuePairs.setText(args);
		}
		
		// A missing extract path falls back to the first combo item ("java.io.tmpdir").
		String path = ag.prj.getString("Project", "extractPath");
		if (path!=null) {
			pathCombo.setText(path);
		} else {
			pathCombo.setText(pathCombo.getItem(0));
		}
		String jdk = ag.prj.getString("Project", "jdk");
		if (jdk!=null) {
			txtJavaPath.setText(jdk);
		} else {
			txtJavaPath.setText("");
		}
		String icon = ag.prj.getString("Project", "icon");
		if (icon!=null) {
			txtIconFile.setText(icon);
		} else {
			txtIconFile.setText("");
		}
		String exeName = ag.prj.getString("Project", "exeName");
		if (exeName!=null) {
			txtExeName.setText(exeName);
		} else {
			txtExeName.setText("");
		}
		
		// A missing or unparsable self value counts as false, which leaves the execute-name and
		// icon widgets disabled.
		boolean selfFlag = false;
		String self = ag.prj.getString("Project", "self");
		if (self!=null) {
			selfFlag = Boolean.parseBoolean(self);
		} else {
			selfFlag = false;
		}
		btnSelfContained.setSelection(selfFlag);
		if (selfFlag) {
			lblExecuteName.setEnabled(true);
			txtExeName.setEnabled(true);
			lblIconFile.setEnabled(true);
			txtIconFile.setEnabled(true);
		} else {
			lblExecuteName.setEnabled(false);
			txtExeName.setEnabled(false);
			lblIconFile.setEnabled(false);
			txtIconFile.setEnabled(false);
		}
		
		File fn = new File(ag.prj.getFileName());
		// The project name is the file name with a trailing .ini removed, so
		// /home/u/AioJar/demo.ini becomes demo; it becomes the save name and the title.
		String name = fn.getName().replaceFirst("\\.ini$", "");
		
		saveName = name;
		setText("All In One Jar ("+saveName+")");
	}

	/**
	 * SWT normally refuses subclasses of Shell outside its own packages; the empty override turns
	 * that check off so this class can extend Shell.
	 */
	@Override
	protected void checkSubclass() {
	}
}
