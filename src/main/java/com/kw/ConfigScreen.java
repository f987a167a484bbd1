package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ConfigScreen extends Shell
	{

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args)
		{
		try 
			{
			Display display = Display.getDefault();
			ConfigScreen shell = new ConfigScreen(display);
			shell.open();
			shell.layout();
			// Pump events until the window closes; sleeping when the queue is empty keeps the loop
			// from spinning the CPU.
			while (!shell.isDisposed()) 
				{
				if (!display.readAndDispatch()) 
					{
					display.sleep();
					}
				}
			} 
		catch (Exception e) 
			{
			e.printStackTrace();
			}
		}

	/**
	 * Create the shell.
	 * @param display
	 */
	public ConfigScreen(Display display) 
		{
		super(display, SWT.SHELL_TRIM);
		createContents();
		}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(ConfigScreen.class, "/images/aiojar_tp.png"));
		setText("Aiojar Preferences");
		setSize(450, 300);
		setLayout(new FormLayout());
	}

	/**
	 * Without this override, Shell's constructor throws on any subclass outside SWT, so
	 * ConfigScreen could not be created.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
