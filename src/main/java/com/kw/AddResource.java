/*
 * Dialog that collects one resource, either a file path or a directory path, and returns it to the
 * caller. Two radio buttons choose the mode: each enables its own row, disables the other and sets
 * isFile. Add Resource builds a ResourceData from both text fields plus isFile and closes. Cancel
 * or the window trim closes without building one. open(Display) runs its own event loop and
 * returns whatever rd holds once the shell is disposed. The file chooser checks the chosen path
 * against the shared project INI before putting it in the field.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddResource extends Shell
	{
	/**
	 * Stays null unless Add Resource is pressed, so a null result from open means the dialog was
	 * cancelled or closed from the trim.
	 */
	private ResourceData rd = null;

	private Text fileName;
	/**
	 * The file chooser listener reads ag.prj. A project INI must therefore be assigned to the
	 * global before that arrow button is used.
	 */
	private static AiojarGlobal ag = AiojarGlobal.getInstance();
	private Text directoryPath;
	private Label lblDirectory;
	private Button btnDirectory;
	private Label lblFileName;
	private Button btnFile;
	/**
	 * Mirrors the selected radio button. It starts true to match the File type radio, which is
	 * preselected, and the directory row, which starts disabled.
	 */
	private boolean isFile  = true;

	/**
	 * Create the shell.
	 * @param display
	 */
	public AddResource(Display display)
		{
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(AddResource.class, "/images/aiojar_tp.png"));
		createContents();
		}

	/**
	 * Blocks until the shell is disposed, then hands back rd, or null if no resource was added.
	 */
	public ResourceData open(Display display)
		{	
		open();
		
		while (!isDisposed()) 
			{
			if (!display.readAndDispatch()) 
				{
				display.sleep();
				}
			}
		return rd;
		}
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents()
		{
		setText("Add a Resouce");
		setSize(403, 159);
		setLayout(new FormLayout());
		
		lblFileName = new Label(this, SWT.NONE);
		FormData fd_lblFileName = new FormData();
		fd_lblFileName.top = new FormAttachment(0, 6);
		fd_lblFileName.left = new FormAttachment(0, 6);
		lblFileName.setLayoutData(fd_lblFileName);
		lblFileName.setText("File Name:");
		
		fileName = new Text(this, SWT.BORDER);
		FormData fd_fileName = new FormData();
		fd_fileName.top = new FormAttachment(lblFileName, 0, SWT.TOP);
		fd_fileName.left = new FormAttachment(lblFileName, 6);
		fileName.setLayoutData(fd_fileName);
		
		btnFile = new Button(this, SWT.ARROW);
		btnFile.addSelectionListener(new SelectionAdapter()
		{
		@Override
		public void widgetSelected(SelectionEvent e) 
			{
			FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
			fd.setText("Open");
			// The chooser always starts in the same fixed folder with a single all-files filter.
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.*"};
			fd.setFilterExtensions(filterExt);
			String selected = fd.open();
			if (selected != null)
				{
				// A chosen path that already exists as a key in the "ResourceFiles" section is
				// dropped without a message, and the field keeps its previous text.
				if (ag.prj.keyExists("ResourceFiles", selected) == false)
					fileName.setText(selected);
				}
			}
		});
		// The field's right edge can only attach to the arrow button after that button has been
		// created.
		fd_fileName.right = new FormAttachment(btnFile, -6);
		FormData fd_btnFile = new FormData();
		// Places the arrow 6 to 27 pixels from the top and 6 pixels from the right, 17 pixels
		// wide. The directory arrow copies this size.
		fd_btnFile.bottom = new FormAttachment(0, 27);
		fd_btnFile.right = new FormAttachment(100, -6);
		fd_btnFile.top = new FormAttachment(0, 6);
		fd_btnFile.left = new FormAttachment(100, -23);
		btnFile.setLayoutData(fd_btnFile);
		btnFile.setText("New Button");
		
		lblDirectory = new Label(this, SWT.NONE);
		lblDirectory.setEnabled(false);
		FormData fd_lblDirectory = new FormData();
		fd_lblDirectory.top = new FormAttachment(fileName, 6);
		fd_lblDirectory.left = new FormAttachment(0, 6);
		lblDirectory.setLayoutData(fd_lblDirectory);
		lblDirectory.setText("Directory:");
		
		Button btnAddResource = new Button(this, SWT.NONE);
		btnAddResource.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				// Both fields are read whatever the mode, so the inactive one contributes its
				// text, possibly empty. isFile tells the receiver which path applies.
				rd = new ResourceData(fileName.getText(), directoryPath.getText(), isFile);
				close();
				}
			});
		FormData fd_btnAddResource = new FormData();
		fd_btnAddResource.bottom = new FormAttachment(100, -6);
		// Spans from the directory label's left edge to 99 pixels past its right edge.
		fd_btnAddResource.right = new FormAttachment(lblDirectory, 99);
		fd_btnAddResource.left = new FormAttachment(lblDirectory, 0, SWT.LEFT);
		fd_btnAddResource.top = new FormAttachment(100, -31);
		btnAddResource.setLayoutData(fd_btnAddResource);
		btnAddResource.setText("Add Resource");
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				// Closes without setting rd, so open returns null.
				close();	
				}
			});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.left = new FormAttachment(100, -105);
		fd_btnCancel.right = new FormAttachment(100, -6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		directoryPath = new Text(this, SWT.BORDER);
		directoryPath.setEnabled(false);
		FormData fd_directoryPath = new FormData();
		fd_directoryPath.top = new FormAttachment(fileName, 6);
		fd_directoryPath.left = new FormAttachment(fileName, 0, SWT.LEFT);
		directoryPath.setLayoutData(fd_directoryPath);
		
		btnDirectory = new Button(this, SWT.ARROW);
		btnDirectory.setEnabled(false);
		// Attached here because btnDirectory has only just been created.
		fd_directoryPath.right = new FormAttachment(btnDirectory, -6);
		btnDirectory.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				DirectoryDialog dlg = new DirectoryDialog(getShell());

				// Set the text
				dlg.setText("Resource DirectoryDialog");

				// Set the message
				dlg.setMessage("Select a directory");

				// Calling open() will open and run the dialog.
				// It will return the selected directory, or
				// null if user cancels
				String dir = dlg.open();
				// A null result means the user cancelled, so the field keeps its current text.
				if (dir != null)
					directoryPath.setText(dir);
				}
			});
		FormData fd_btnDirectory = new FormData();
		// Left attaches to btnCancel's right edge minus 17 and right to that same edge, giving a
		// 17-pixel width. Top 6 and bottom 27 below btnFile's bottom give the same 21-pixel height
		// as btnFile.
		fd_btnDirectory.left = new FormAttachment(btnCancel, -17);
		fd_btnDirectory.right = new FormAttachment(btnCancel, 0, SWT.RIGHT);
		fd_btnDirectory.bottom = new FormAttachment(btnFile, 27, SWT.BOTTOM);
		fd_btnDirectory.top = new FormAttachment(btnFile, 6);
		btnDirectory.setLayoutData(fd_btnDirectory);
		btnDirectory.setText("New Button");
		
		Button btnFileType = new Button(this, SWT.RADIO);
		btnFileType.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				// SWT also sends a selection event to the radio being deselected. This guard lets
				// only the newly selected button change the rows.
				if (!btnFileType.getSelection())
					return;
				lblDirectory.setEnabled(false);
				directoryPath.setEnabled(false);
				btnDirectory.setEnabled(false);
				lblFileName.setEnabled(true);
				fileName.setEnabled(true);
				btnFile.setEnabled(true);
				isFile = true;
				}
			});
		btnFileType.setSelection(true);
		FormData fd_btnFileType = new FormData();
		fd_btnFileType.top = new FormAttachment(directoryPath, 6);
		fd_btnFileType.left = new FormAttachment(directoryPath, 0, SWT.LEFT);
		btnFileType.setLayoutData(fd_btnFileType);
		btnFileType.setText("File type");
		
		Button btnDirectoryType = new Button(this, SWT.RADIO);
		btnDirectoryType.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				// Same guard as the File type radio, so only the radio that becomes selected
				// switches the dialog into directory mode.
				if (!btnDirectoryType.getSelection())
					return;
				lblDirectory.setEnabled(true);
				directoryPath.setEnabled(true);
				btnDirectory.setEnabled(true);
				lblFileName.setEnabled(false);
				fileName.setEnabled(false);
				btnFile.setEnabled(false);
				isFile = false;
				}
			});
		FormData fd_btnDirectoryType = new FormData();
		fd_btnDirectoryType.top = new FormAttachment(btnFileType, 0, SWT.TOP);
		// Placed at a fixed 160 pixels from the left edge, on the same top line as the File type
		// radio.
		fd_btnDirectoryType.left = new FormAttachment(0, 160);
		btnDirectoryType.setLayoutData(fd_btnDirectoryType);
		btnDirectoryType.setText("Directory Type");
		}

	@Override
	protected void checkSubclass()
		{
		// Disable the check that prevents subclassing of SWT components
		}
	}
