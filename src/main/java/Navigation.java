/*
 * Global holder for the active RaceScreen and the shared Command objects, all static and null
 * until assigned elsewhere.
 */
import javax.microedition.lcdui.Command;

final class Navigation 
{
	
	
	public static RaceScreen currentScreen = null;
	public static RaceScreen previousScreen = null;
	public static Command cmdQuitApp = null;
	public static Command cmdCancel = null;
	public static Command cmdBack = null;
	public static Command cmdMainMenu = null;
	public static Command cmdSelect = null;
	public static Command cmdContinue = null;
	public static Command cmdWhyLocked = null;
	public static Command cmdResume = null;
	public static Command cmdQuit = null;
	public static Command cmdYes = null;
	public static Command cmdNo = null;
	public static Command cmdMenu = null;
	public static Command cmdResumeRace = null;
	public static Command cmdExit = null;	

	

	/**
	 * Both fields get the same screen, so previousScreen does not keep the screen being replaced.
	 */
	public static final void setScreen(RaceScreen app)
	{
		currentScreen = app;
		previousScreen = app;
	}


}
