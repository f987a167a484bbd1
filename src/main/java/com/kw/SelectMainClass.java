/*
 * Shows a dialog that lists, for each jar named in the "JarFiles" section of a project ini file,
 * the class named by the Main-Class or Bundle-Activator header in its manifest, and returns the
 * class the user picks. initScreen fills the table by reading each jar's META-INF/MANIFEST.MF
 * through ReadZipFile and ReadZipEntry. open then runs the event loop until the shell is disposed.
 * The mouse handlers store the chosen row in mClass, and Save or a double-click sets okFlag before
 * closing, so open returns mClass only on those paths. Call initScreen before open so the rows
 * exist while the loop runs.
 */
package com.kw;

import com.rkw.IniFile;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelectMainClass extends Shell {
	private TableColumn jarFileColumn;
	private TableColumn classPathColumn;
	private Group mainClassesGroup;
	private Table classTable;
	/**
	 * Holds the column 0 text of the last row clicked, and stays null until a row is clicked.
	 */
	private String mClass = null;
	
	/**
	 * Only Save (with a row chosen) or a double-click sets this; Close leaves it false, so open
	 * returns null.
	 */
	private boolean okFlag = false;

	/**
	 * Create the shell.
	 */
	public SelectMainClass(Display display, int style) {
		super(display, style);
		createContents();
	}
	
	/**
	 * Blocks until the shell is disposed, dispatching events on the given display, then returns
	 * the chosen class path only if the user accepted.
	 */
	public String open( Display display ) {
		open();
		
		while(!isDisposed() ) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		if ( okFlag ) {
			return mClass;
		}
		
		return null;
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Select Main Class Path");
		setSize(375, 310);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(SelectMainClass.class, "/images/aiojar_tp.png"));
		
		Button closeButton = new Button(this, SWT.NONE);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -28);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.left = new FormAttachment(100, -70);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		Button saveButton = new Button(this, SWT.NONE);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save does nothing until a row has been clicked, so the dialog stays open.
				if ( mClass == null ) 
					return;
				okFlag = true;
				close();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.right = new FormAttachment(0, 70);
		fd_saveButton.left = new FormAttachment(0, 5);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");
		
		mainClassesGroup = new Group(this, SWT.NONE);
		mainClassesGroup.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {

				// The jar column gets whatever width is left after the table trim, a 5px margin,
				// the class path column and, if rows overflow, the vertical scrollbar. For
				// example, a 350px client area with 4px of trim gives 350 - 4 - 5 - 150 = 191px.
				Rectangle area = mainClassesGroup.getClientArea();
		        Point size = classTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		        ScrollBar vBar = classTable.getVerticalBar();
		        int width = area.width - classTable.computeTrim(0,0,0,0).width - 5;
		        width -= classPathColumn.getWidth();
		       
		        if (size.y > area.height + classTable.getHeaderHeight()) {
		          // Subtract the scrollbar width from the total column width
		          // if a vertical scrollbar will be required
		          Point vBarSize = vBar.getSize();
		          width -= vBarSize.x;
		        }
		        Point oldSize = classTable.getSize();
		        
		        // When the table is shrinking, the column is narrowed before the table, and when
		        // it is growing, the table is enlarged first, so the columns always fit inside the
		        // table during the change.
		        if (oldSize.x > area.width) {
		  
		          jarFileColumn.setWidth(width);
		          classTable.setSize(area.width, area.height);
		        } 
		        else {
		          classTable.setSize(area.width, area.height);
		          jarFileColumn.setWidth(width);
		        }
				
			}
		});
		mainClassesGroup.setText("Main Classes");
		FormData fd_mainClassesGroup = new FormData();
		// The group fills the window from 5px below the top to 5px above the buttons, with its
		// left edge on Save and its right edge on Close.
		fd_mainClassesGroup.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		fd_mainClassesGroup.right = new FormAttachment(closeButton, 0, SWT.RIGHT);
		fd_mainClassesGroup.top = new FormAttachment(0, 5);
		fd_mainClassesGroup.left = new FormAttachment(saveButton, 0, SWT.LEFT);
		mainClassesGroup.setLayoutData(fd_mainClassesGroup);
		mainClassesGroup.setLayout(new FormLayout());
		
		classTable = new Table(mainClassesGroup, SWT.BORDER | SWT.FULL_SELECTION);
		classTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Clicking empty space leaves no selection, so the previously stored class path
				// stays in place.
				if ( classTable.getSelectionCount() > 0 ) {
					TableItem ti = classTable.getSelection()[0];
					mClass = ti.getText(0);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {

				// A double-click accepts the row at once, just as Save does.
				if ( classTable.getSelectionCount() > 0 ) {
					TableItem ti = classTable.getSelection()[0];
					mClass = ti.getText(0);
					okFlag = true;
					close();
				}
			}
		});
		FormData fd_classTable = new FormData();
		fd_classTable.bottom = new FormAttachment(100, -5);
		fd_classTable.right = new FormAttachment(100, -5);
		fd_classTable.top = new FormAttachment(0, 5);
		fd_classTable.left = new FormAttachment(0, 5);
		classTable.setLayoutData(fd_classTable);
		classTable.setLinesVisible(true);
		classTable.setHeaderVisible(true);
	
		// Column order matters: index 0 holds the class path that the mouse handlers read, and
		// index 1 holds the ini key of the jar.
		classPathColumn = new TableColumn(classTable, SWT.NONE);
		classPathColumn.setWidth(150);
		classPathColumn.setText("Class Path");
		
		jarFileColumn = new TableColumn(classTable, SWT.NONE);
		jarFileColumn.setWidth(100);
		jarFileColumn.setText("Jar File");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void initScreen( IniFile prj ) {
		// List the main class (or bundle activator) of every jar file in the manifest
		Object[] keys = prj.getSectionKeys("JarFiles");
		
		for ( Object key : keys ) {
	        try {
				// The key's value in the ini file is the jar path, and the key itself is shown in
				// column 1.
				String manifestContent = new String(ReadZipFile(prj.getString("JarFiles", key), "META-INF/MANIFEST.MF"));
		        if ( manifestContent != null ) {
		             // Splitting on whitespace turns "Main-Class: com.x.App" into adjacent tokens,
		             // so the value is the token after the header name. The match ignores case,
		             // and only the first matching header in each jar adds a row.
		             String [] parts = manifestContent.split("\\s+");
		             
		             for ( int index = 0; index < parts.length; index ++ ) {
		            	 if ( parts[index].compareToIgnoreCase("main-class:")  == 0 ) {
		            		 TableItem ti = new TableItem(classTable, SWT.NONE);
		            		 ti.setText(0, parts[index + 1]);
		            		 ti.setText(1, (String)key);
		            		 break;
		            	 }
		            	 else if ( parts[index].compareToIgnoreCase("bundle-activator:") ==  0) {
		            		 TableItem ti = new TableItem(classTable, SWT.NONE);
		            		 ti.setText(0, parts[index + 1]);
		            		 ti.setText(1, (String)key);
		            		 break;
		            	 }
		             }
				}	
			} 
	        catch (Exception e) {
				// A jar that cannot be read is reported and skipped, and the loop goes on to the
				// next key.
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Opening the jar in a try-with-resources block closes the ZipFile after the single entry has
     * been read.
     */
    private  byte[] ReadZipFile(String zipFile, String innerFilePath) throws Exception {  
		   
        // zip entry file  
        try (ZipFile zipfile = new ZipFile(zipFile)) {  
            ZipEntry entry = zipfile.getEntry(innerFilePath);  
            InputStream in = zipfile.getInputStream(entry);  
            // byte array  
            byte[] bytes = ReadZipEntry(in, entry);  
            in.close();  
             
            return bytes;
        }
    } 

    private static byte[] ReadZipEntry(InputStream in,
			ZipEntry entry) throws Exception {
		// The buffer is sized from the entry's recorded uncompressed size, and readFully fills it
		// exactly, throwing EOFException if the stream ends early.
		long size = entry.getSize();
		
		byte[] buffer = new byte[(int)size];
		DataInputStream dis = new DataInputStream(in);
		dis.readFully(buffer);

		return buffer;
	}
}
