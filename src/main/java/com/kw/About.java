/*
 * Shows a small about window whose centred label holds the version text from the shared global
 * instance followed by fixed notice lines, with a Close button in the bottom-right corner. The
 * text is built in the constructor and then handed to the label when the widgets are created.
 * open(Display) shows the shell and keeps the caller inside a local event loop until the window is
 * disposed, then returns the flag field.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class About extends Shell {

	private boolean okFlag = false;
	private String about = null;
	private AiojarGlobal ag = AiojarGlobal.getInstance();
	private CLabel lblCopyright;

	public About(Display display) 
		{
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(About.class, "/images/aiojar_tp.png"));
		
		about = ag.aiojarVersion;
		about += "\nCopyRight 2015";
		about += "\nAll rights reserved.";
		about += "\nWritten by Jane Doe.";
		about += "\njdoe@mail.example";
		
		// The about text must be fully assembled before this call, because createContents copies
		// it into the label once and never reads it again.
		createContents();
		}
	
	/**
	 * Blocks the caller by pumping the display's events until this shell is disposed, either by
	 * the Close button or by the window trim.
	 */
	public boolean open(Display display) {
		
		open();

		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return okFlag;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
		{
		setText("About AioJar");
		setSize(376, 211);
		setLayout(new FormLayout());
		
		lblCopyright = new CLabel(this, SWT.NONE);
		FormData fd_lblCopyright = new FormData();
		fd_lblCopyright.right = new FormAttachment(100, -6);
		fd_lblCopyright.top = new FormAttachment(0, 10);
		fd_lblCopyright.left = new FormAttachment(0, 10);
		lblCopyright.setLayoutData(fd_lblCopyright);
		lblCopyright.setAlignment(SWT.CENTER);
		lblCopyright.setText(about);
		
		Button btnClose = new Button(this, SWT.NONE);
		// The label's bottom can only be attached once the button exists; it ends 6 pixels above
		// the button's top.
		fd_lblCopyright.bottom = new FormAttachment(btnClose, -6);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -6);
		// A left attachment to a control with default alignment uses that control's right edge, so
		// the button runs from 75 pixels left of the label's right edge to that edge. Top at -31
		// and bottom at -6 make it 25 pixels tall.
		fd_btnClose.left = new FormAttachment(lblCopyright, -75);
		fd_btnClose.right = new FormAttachment(lblCopyright, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -31);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
				{
				close();
				}
		});
		btnClose.setText("Close");
		}

	/**
	 * SWT refuses subclasses of Shell unless checkSubclass is overridden, so this empty override
	 * is what lets the class extend Shell.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
