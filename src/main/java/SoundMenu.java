/*
 * Switches sound on or off, then returns to the options menu. Fire, Select and Continue all go
 * through handleAction. It writes the setting for rows 0 and 1 and releases the menu, while row 2
 * is passed on as the Back command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class SoundMenu extends Menu
{		
	/**
	 * Item 0 turns sound on, item 1 turns it off, item 2 goes back.
	 */
	SoundMenu(Font font, Object logic, Image bgImage)
	{
		super(font, logic, bgImage);
		setCaption(Strings.getString(8));
		setLabelPosition(CAPTION_X_LEFT, CAPTION_Y);
		
		addItem(Strings.getString(31));
		addItem(Strings.getString(32));
		addItem(Strings.getString(63));
		
		
		// The starting selection is the row opposite the current setting: with sound on, row 1
		// (off) is highlighted first.
		if (GameSettings.soundOn)
		{
			selected = 1;
		}
		else
		{
			selected = 0;
		}
	}
	
	
	public final void handleAction(RaceScreen app)
	{
		switch(getSelected())
		{
		case 2:
			handleCommand(Navigation.cmdBack, app);
			break;
			
		default:
			if (selected == 0)
			{
				GameSettings.setSoundOn(true);
			}
			else
			{
				GameSettings.setSoundOn(false);
			}
			release();
		}					
		app.showOptionsMenu();		
	}
	
	
	public final void onFire(RaceScreen app)
	{
		// The base handling runs before the selection is acted on.
		super.onFire(app);
		handleAction(app);
	}
	
	
	
	public final void handleCommand(Command c, RaceScreen app) 
	{
		if ( (c == Navigation.cmdSelect) || (c == Navigation.cmdContinue) )
		{
			handleAction(app);
		}
		else if (c == Navigation.cmdBack)
		{
			app.showOptionsMenu();
			release();
		}
	}	
}
