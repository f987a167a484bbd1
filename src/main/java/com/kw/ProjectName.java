/*
 * Shows a small window that asks for a project name, and open blocks in its own event loop until
 * the window closes, then returns the chosen name. Save returns the typed text, or "Untitled" if
 * the field is empty. Cancel, or closing the window without saving, returns "Untitled".
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProjectName extends Shell
{
	/**
	 * The value open returns; it keeps this default unless Save sets it.
	 */
	private String name = "Untitled";
	private Text nameText;
	
	/**
	 * Create the shell.
	 */
	public ProjectName(Display display) {
		super(display, SWT.SHELL_TRIM);
		this.setImage(SWTResourceManager.getImage(ProjectName.class, "/images/aiojar_tp.png"));
		createContents();
	}
	
	/**
	 * Blocks until the shell is disposed, then returns whatever name the buttons left in the
	 * field.
	 */
	public String open(Display display)
	{
		this.open();
		while (!isDisposed())
		{
			if (!display.readAndDispatch()) { display.sleep(); }
		}
		
		return name;
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents()
	{
		setText("Project Name");
		setSize(315, 129);
		setLayout(new FormLayout());
		
		Label lblProjectName = new Label(this, SWT.NONE);
		FormData fd_lblProjectName = new FormData();
		fd_lblProjectName.top = new FormAttachment(0, 5);
		fd_lblProjectName.left = new FormAttachment(0, 6);
		lblProjectName.setLayoutData(fd_lblProjectName);
		lblProjectName.setText("Project Name:");
		
		nameText = new Text(this, SWT.BORDER);
		FormData fd_nameText = new FormData();
		fd_nameText.right = new FormAttachment(100, -6);
		fd_nameText.top = new FormAttachment(0, 6);
		fd_nameText.left = new FormAttachment(0, 100);
		nameText.setLayoutData(fd_nameText);
		
		Button btnSave = new Button(this, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				name = nameText.getText();
				// Only a truly empty field falls back to "Untitled"; text made only of spaces is
				// kept as typed.
				if (name.length() <= 0)
				{
					name = "Untitled";
				}
				close();
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.bottom = new FormAttachment(100, -6);
		fd_btnSave.right = new FormAttachment(0, 91);
		fd_btnSave.top = new FormAttachment(100, -31);
		fd_btnSave.left = new FormAttachment(0, 6);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				name = "Untitled";
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.right = new FormAttachment(100, -6);
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.left = new FormAttachment(100, -91);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
	}

	/**
	 * Empty override so SWT allows this subclass of Shell.
	 */
	@Override
	protected void checkSubclass()
	{
	}
}
