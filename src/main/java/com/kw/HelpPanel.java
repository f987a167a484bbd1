/*
 * Shows local HTML help pages in an embedded browser with Back and Close buttons. The constructor
 * builds the widgets, and open then points the browser at a page under the aiojarHelp folder of
 * the working directory, optionally at an anchor. After that it shows the shell and pumps events
 * until the window is closed. The browser field is shared by open and the Back button, so
 * createContents has to have run before either is used.
 */
package com.kw;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class HelpPanel extends Shell
	{
	/**
	 * Created in createContents. Both open and the Back button listener depend on it being
	 * non-null.
	 */
	private Browser browser;

	/*
	 * Create the help panel shell and put up htmlPage, and anchor if appropriate.
	 */
	
    public HelpPanel( Display display, int style)
    	{
        super( display, style );
        createContents();
    	}
    
	public void open( Display display, String htmlPage, String anchor)
		{
		// Help pages are resolved against the process working directory, not the location of the
		// application's classes.
		String installDir = System.getProperty("user.dir");
		
		// A non-null anchor is added after '#' to jump to a section. For example, page
		// "index.html" with anchor "setup" becomes <user.dir>/aiojarHelp/index.html#setup, while a
		// null anchor loads the page from the top.
		if (anchor != null)
			browser.setUrl(installDir + File.separator + "aiojarHelp" + File.separator + htmlPage + "#" + anchor);
		else
			browser.setUrl(installDir + File.separator + "aiojarHelp" + File.separator + htmlPage);
	
		// The URL is set before the shell becomes visible. The call then blocks until the window
		// is disposed.
		open();
		while (!isDisposed())
			{
			if (!display.readAndDispatch())
				{
				display.sleep();
				}
			}
		}
    
    protected void createContents()
    	{
    	setText("Help");
    	setSize(700, 500);
    	setLayout(new FormLayout());
    	setImage(SWTResourceManager.getImage(HelpPanel.class, "/images/aiojar_tp.png"));
    	
    	Button closeButton = new Button(this, SWT.NONE);
    	closeButton.addSelectionListener(new SelectionAdapter() 
    		{
    		@Override
    		public void widgetSelected(SelectionEvent e) 
    			{
    			close();
    			}
    		});
    	FormData formData_1 = new FormData();
    	formData_1.top = new FormAttachment(100, -28);
    	formData_1.bottom = new FormAttachment(100, -5);
    	formData_1.left = new FormAttachment(100, -70);
    	formData_1.right = new FormAttachment(100, -5);
    	closeButton.setLayoutData(formData_1);
    	closeButton.setText("Close");
    	
    	// Created after the close button so its bottom can attach 5 pixels above that button's top
    	// edge. It fills the rest of the window with 5-pixel margins.
    	browser = new Browser(this, SWT.NONE);
    	FormData formData = new FormData();
    	formData.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
    	formData.right = new FormAttachment(100, -5);
    	formData.top = new FormAttachment(0, 5);
    	formData.left = new FormAttachment(0, 5);
    	browser.setLayoutData(formData);
    	
    	Button btnBack = new Button(this, SWT.NONE);
    	btnBack.addSelectionListener(new SelectionAdapter()
    		{
    		@Override
    		public void widgetSelected(SelectionEvent e)
    			{
    			browser.back();
    			}
    		});
    	FormData formData_2 = new FormData();
    	// Makes Back 65 pixels wide, starting at the browser's left edge, with its bottom level
    	// with the Close button.
    	formData_2.right = new FormAttachment(browser, 65, SWT.LEFT);
    	formData_2.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
    	formData_2.left = new FormAttachment(browser, 0, SWT.LEFT);
    	btnBack.setLayoutData(formData_2);
    	btnBack.setText("Back");
    	}
    
	/**
	 * The empty override lifts SWT's ban on subclassing Shell.
	 */
	protected void checkSubclass()
		{
    	// Disable the check that prevents subclassing of SWT components
    	}
	}
