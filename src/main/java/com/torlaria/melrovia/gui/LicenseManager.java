/*
 * Extends the library license manager with this application's product details, agreement text,
 * license file name and dialog panel, and keeps one shared instance that getInstance creates on
 * first use. The constructor builds a panel holding the dialog message, then reads a shareware
 * flag from a demo.properties resource on the classpath. Failures are passed to ErrorReporter,
 * whose reportError prints the stack trace, sends the report and then calls System.exit(64).
 */
package com.torlaria.melrovia.gui;

import com.torlaria.splash.MultiLineLabel;
import com.torlaria.license.Product;
import com.torlaria.util.CacheFiles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class LicenseManager extends com.torlaria.license.LicenseManager
{
    
    private static LicenseManager instance = null;
    
    public static final int TRIAL_LIMIT = 50;


    private JPanel panel;
    
    private boolean shareware = false;
    
	public LicenseManager()
	{
		this(true);
	}
	
	/**
	 * Constructor for LicenseManager.
	 * @param enforceLicense boolean
	 */
	public LicenseManager(boolean enforceLicense)
	{
		super(enforceLicense);		
		
		try
		{
			// getParentComponent hands out this panel, so it stays null if anything before this
			// assignment throws.
			panel = new ContentPanel(this, new BorderLayout());
				
			// getDialogMessage runs during construction; because isShareware returns false, it
			// picks the Demo message.
			JComponent mul = MultiLineLabel.createLabel(getDialogMessage());				
			panel.add(mul, BorderLayout.CENTER);
			
			try {
				
			    // getResourceAsStream returns null when the resource is absent, so properties.load
			    // then throws and the empty catch leaves shareware false.
			    InputStream demo = this.getClass().getResourceAsStream("/demo.properties");
			    
			    Properties properties = new Properties();
			    
			    properties.load(demo);
			    demo.close();
			    
			    // Boolean.valueOf is true only for "true" in any letter case; a missing key falls
			    // back to "false".
			    shareware = Boolean.valueOf(properties.getProperty("shareware", "false")).booleanValue();
			    
			} catch (Exception e) {}
		}
		catch (Throwable t){
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
		}
	}

    public boolean isLicensed2() {
        boolean licensed;
        
        // A status of 2 from the base class, or shareware, means not licensed; any other status
        // counts as licensed.
        if (getStatus() == 2) {
            licensed = false;
        } else if (isShareware()) {
            licensed = false;
        } else {
            licensed = true;
        }
        
        return licensed;
    }

	public Product createProduct()
	{
		try {		
		// Name and version are fixed literals, and the long encoded string is passed to Product
		// unchanged.
		return new Product("CDEveryWhere",
		                   "1.0",
		                   "rO0ABXNyACBjb20uaTJyZC5jcnlwdG8uRWxHYW1hbFB1YmxpY0tleRh02yrLhsMnAgADTAAFYWxwaGF0ABZMamF2YS9tYXRo"
		                   + "L0JpZ0ludGVnZXI7TAAEYmV0YXQAFkxqYXZhL21hdGgvQmlnSW50ZWdlcjtMAAVwcmltZXQAFkxqYXZhL21hdGgvQmln"
		                   + "SW50ZWdlcjt4cHNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAgAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJAB"
		                   + "NmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5s"
		                   + "YW5nLk51bWJlcoaslR0LlOCLAgAAeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAAAIm7EJmDQ+DD"
		                   + "lzcQB+AAX///////////////7////+AAAAAXVxAH4ACQAAAAgmfFjvSFNWPnNxAH4ABQAAACMAAABA/////v////4AAAAB"
		                   + "dXEAfgAJAAAACJuxCZ7JrU9z");
		}catch (Throwable t){
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
            return null;
		}
	}

	public Reader createAgreementReader()
	{
		try {

		// The resource path comes from the GUI bundle key; a missing resource yields a null
		// stream, and the InputStreamReader constructor throws, which lands in the catch below.
		return new InputStreamReader(this.getClass().getResourceAsStream(Messages.getGuiBundle().getString("CDEWLicenseAgent.license")));
		}catch (Throwable t){
            ErrorReporter r = new ErrorReporter();
            r.reportError(null, t);
            System.exit(0);
            return null;
		}
	}

	protected Component getParentComponent()
	{
		return panel;
	}
	
	/**
	 * Method getDialogMessage.
	 * @return String
	 */
	public String getDialogMessage()
	{
	    if (isShareware()) {
			return Messages.getGuiBundle().getString("CDEveryWhere.Dialog.Shareware.msg");                        
	    } else {
			return Messages.getGuiBundle().getString("CDEveryWhere.Dialog.Demo.msg");
	    }
	}

	protected String getFileName()
	{
	    try {
	    // Mac OS gets a visible file name, other systems a dot-prefixed hidden one.
	    if (CacheFiles.isMacOs()) {
	        return "CDEveryWhere License";
	    } else {
	        return ".cdew_license";
	    }
	}catch (Throwable t){
        ErrorReporter r = new ErrorReporter();
        r.reportError(null, t);
        return null;
	}
	}
	
	public static LicenseManager getInstance() {
	    // The first call builds a manager with license enforcement on; setInstance can put a
	    // different one in place.
	    if (instance == null) {
	        instance = new LicenseManager();
	    }
	    
	    return instance;
	}
	
	public boolean isShareware() {
	    return false;
	}
	
	/**
     * Method setInstance.
     * @param instance LicenseManager
     */
    public static void setInstance(LicenseManager instance)
    {
        // Passing null makes the next getInstance build a fresh default manager.
        LicenseManager.instance = instance;
    }
}
