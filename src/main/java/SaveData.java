/*
 * Keeps the championship save in one MIDP record store: a progress state code, the player name and
 * a points total per slot, each in its own record whose first int is its key. After a race it
 * ranks the slots, awarding 10, 6 and 3 points by finishing time and re-sorting them by total. It
 * also maps the state code onto Progress and onto the next screen to show. open must succeed
 * before any other call, as every method reads recordStore; slot 0 is the player.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SaveData 
{
	private static RecordStore recordStore = null;
	private static int state = 0;
	
	/**
	 * Only names[0] is ever assigned, by setPlayerName and by readRecords.
	 */
	public static String[] names = {"","","",""};
	private static int slotCount = 2;
	/**
	 * nameOrder ranks slots by total, sortOrder by this race's time; both hold slot indices that
	 * the getters read through.
	 */
	private static int[] nameOrder = {0,1,2};
	
	
	private static int[] sortOrder = {0,1,2};
	private static int[] points = {0,0,0};
	/**
	 * points holds this race's award per slot; totals holds per-slot sums until updateRanking
	 * sorts it best first, after which its index is a place.
	 */
	private static int[] totals = {0,0,0};
	private static int[] times = {0,0,0};
	/**
	 * Awards by finishing place; only as many entries are used as slots finished.
	 */
	private static final int[] placePoints = {10,6,3};
	
	
	
	/**
	 * Resets progress to STATE_LICENSE, zeroes every slot total and stores a padded placeholder
	 * name.
	 */
	public static final void initialize()
	{
		setState(0);		
		
		zeroSlotRecords();
		setPlayerName("empty       ");
	}
	
	
	
	
		
	public static final void clearPoints()
	{
		zeroSlotRecords();
	}
	
	/**
	 * Writes 0 into each slot record, creating the record when findRecordId gives -1.
	 */
	private static final void zeroSlotRecords()
	{
		int id;
		for (int i=0; i<slotCount; i++)
		{
			id = RecordStoreHelper.findRecordId(recordStore, KEY_SLOT_1+i);
			SaveData.writeSlot(id, KEY_SLOT_1+i, 0);
		}
	}	
	
	
	
	public static final void reset()
	{
		initialize();
	}
	
	
	
	/**
	 * Stores KEY_NAME then the UTF name; id -1 adds a new record, any other id overwrites that
	 * one, and store errors are ignored.
	 */
	public static final void writeName(int id, String name)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		
		try
		{
			out.writeInt(KEY_NAME);
			out.writeUTF(name);
		}
		catch(IOException ioe)
		{
		}
		
		final byte[] buf = buffer.toByteArray();
			
		try
		{
			if (id==-1)
			{
				recordStore.addRecord(buf, 0, buf.length);
			}
			else
			{
				recordStore.setRecord(id, buf, 0, buf.length);
			}
			out.close();
			buffer.close();
		}
		catch(RecordStoreException e)
		{
			return;
		}
		catch(IOException ioe)
		{
			return;
		}
	}		
	
	/**
	 * Same layout as writeName but with an int value: key, then value.
	 */
	public static final void writeSlot(int id, int key, int value)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		
		try
		{
			out.writeInt(key);
			out.writeInt(value);
		}
		catch(IOException ioe)
		{
		}
		
		final byte[] buf = buffer.toByteArray();
			
		try
		{
			if (id==-1)
			{
				recordStore.addRecord(buf, 0, buf.length);
			}
			else
			{
				recordStore.setRecord(id, buf, 0, buf.length);
			}
			out.close();
			buffer.close();
		}
		catch(RecordStoreException e)
		{
			return;
		}
		catch(IOException ioe)
		{
			return;
		}
		
	}
	
	

	/**
	 * Opens the store, creating it only when create is true; on failure recordStore becomes null
	 * and false is returned.
	 */
	public static final boolean open(boolean create)
	{
		try 
		{
			recordStore = RecordStore.openRecordStore("IronmanChampionship", create);
			return true;
		} 
		catch (RecordStoreException rse) 
		{
			recordStore = null;
			return false;
		}
	}
		
	





	public static final void setPlayerName(String name)
	{
		names[0] = name;
		
		int id = RecordStoreHelper.findRecordId(recordStore, KEY_NAME);
		writeName(id, names[0]);
	}
	
	
	
	public static final void setState(int newState)
	{
		state = newState;
		RecordStoreHelper.saveIntByKey(recordStore, KEY_STATE, state);
	}
	

	
	// Each record starts with its key; the name record holds a UTF string, all others an int.
	private static final void readRecords(RecordEnumeration enumer, boolean assign)
	{
		// With assign false records are read but nothing is kept. Slot record k fills totals[k-1].
		// A record too short for its fields is skipped by the inner EOFException catch; any other
		// store or I/O error ends the scan.
		try
		{
			int id;
			int key;
			String name;
			int value;
			
			
			
			while (enumer.hasNextElement())
			{
				id = enumer.nextRecordId();
				
				ByteArrayInputStream buffer = new ByteArrayInputStream(recordStore.getRecord(id));
				DataInputStream in = new DataInputStream(buffer);
				try
				{
					key = in.readInt();
	
					if (key == KEY_STATE)
					{
						value = in.readInt();	
						if (assign) { state = value; }
					}
					else
						if (key == KEY_NAME)
						{
							name = in.readUTF();
							if (assign) { names[0] = name; }
						}
						else
						{
							value = in.readInt();
							if (assign) { totals[key-1] = value; }
						}
					
					in.close();
					buffer.close();
				}catch (EOFException eofe){}
			}
		}
		catch (RecordStoreException rse)
		{
			return;
		}
		catch (IOException ioe)
		{
			return;
		}
	}
	
	public static final void loadRecords()
	{
		RecordEnumeration enumer = null;
		try
		{
			// No filter or ordering; destroy releases the enumeration after reading.
			enumer = recordStore.enumerateRecords(null, null, true);
			readRecords(enumer, true);
			enumer.destroy();
		}
		catch (RecordStoreException rse)
		{
			return;
		}
	}
	
	
	
	/**
	 * Skips the key and returns the stored value, or 0 when the record is unreadable or missing,
	 * including id -1, so a slot never written counts as 0 points.
	 */
	public static final int readSlotValue(int id)
	{	
		try
		{
			ByteArrayInputStream buffer = new ByteArrayInputStream(recordStore.getRecord(id));
			DataInputStream in = new DataInputStream(buffer);
			try
			{
				in.readInt();
				int value = in.readInt();
				in.close();
				buffer.close();
				return value;
			}
			catch (IOException ioe)
			{
				return 0;
			}
		}
		catch (RecordStoreException rse)
		{
			return 0;
		}
	}
	
	
	/**
	 * timeArray gives each slot's time, Integer.MAX_VALUE for a slot that did not finish. Example
	 * with stored totals 0: times {5000, 4000} sort to {4000, 5000} with sortOrder {1, 0}, so slot
	 * 1 earns 10 and slot 0 earns 6; totals {6, 10} then sort to {10, 6} with nameOrder {1, 0},
	 * and getPlayerRank returns 2.
	 */
	public static final void updateRanking(int[] timeArray)
	{
		for (int i=0; i<slotCount; i++)
		{
			sortOrder[i] = i;
			points[i] = 0;
		}
		
		for (int i=0; i<slotCount; i++)
		{
			times[i] = timeArray[i];
		}

		// Sorting in place leaves times fastest first for getTime; ties are swapped, so with two
		// slots equal times put slot 1 ahead.
		GameUtils.sortPairs(slotCount, false, times, sortOrder);
		
		int awardIndex = 0;
		int pointsInSlot = 0;
		int slot = 0;
		int id = -1;
		for (int i=0; i<slotCount; i++)
		{
			slot = sortOrder[i];
			
			// MAX_VALUE sorts last, so unfinished slots follow every finisher and awardIndex
			// counts only places actually taken.
			if (times[i] == Integer.MAX_VALUE)
			{
				points[slot] = 0;
			}
			else
			{
				points[slot] = placePoints[awardIndex];
				awardIndex++;
			}
			
			// Adds this race's points to the stored slot total and writes the sum back.
			id = RecordStoreHelper.findRecordId(recordStore, KEY_SLOT_1+slot);
			pointsInSlot = readSlotValue(id);
			writeSlot(id, KEY_SLOT_1+slot, points[slot]+pointsInSlot);
			totals[slot] = points[slot]+pointsInSlot;
		}
			
		for (int i=0; i<slotCount; i++)
		{
			nameOrder[i] = i;
		}
		// Descending by total; with two slots an equal total ranks slot 1 above slot 0.
		GameUtils.sortPairs(slotCount, true, totals, nameOrder);
	}
	
	
	/**
	 * Getters take a place, not a slot: getTime, getPoints and getName follow race order, getTotal
	 * and getSortedName follow the standings; places out of range give 0 or an empty string.
	 */
	public static final int getTime(int pos)
	{
		if (pos<0||pos>=slotCount) return 0;
		return times[pos];
	}	
	
	public static final int getPoints(int pos)
	{
		if (pos<0||pos>=slotCount) return 0;
		return points[sortOrder[pos]];
	}
	
	public static final int getTotal(int pos)
	{
		if (pos<0||pos>=slotCount) return 0;
		return totals[pos];
	}
	
	public static final String getName(int pos)
	{
		if (pos<0||pos>=slotCount) return "";
		return names[sortOrder[pos]];
	}	
	
	public static final String getSortedName(int pos)
	{
		if (pos<0||pos>=slotCount) return "";
		return names[nameOrder[pos]];
	}	
	
	
	
	/**
	 * Player's 1-based place in the standings from the last updateRanking.
	 */
	public static final int getPlayerRank()
	{
		for (int i=0; i<slotCount; i++)
		{
			if (nameOrder[i] == 0) return i+1;
		}
		return -1;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Shows the screen for the stored state on Navigation.currentScreen, which must be set; the
	 * first race of each stage sets Progress to substage 1 beforehand, and unknown codes only
	 * print a warning.
	 */
	public static final void advance()
	{
		switch(state)
		{
		case STATE_LICENSE:
			break;
			
		case STATE_START:
			Navigation.currentScreen.showStageIntro();
			break;
		case STATE_RACE1:
			Progress.stage = 1;
			Progress.substage = 1;
			Navigation.currentScreen.showTrackInfo();
			break;
			
		case STATE_RACE2:
			Navigation.currentScreen.showTrackInfo();
			break;
		case STATE_RACE3:
			Navigation.currentScreen.showTrackInfo();
			break;

		case STATE_STAGE2:
			Progress.stage = 2;
			Progress.substage = 1;
			Navigation.currentScreen.showTrackInfo();
			break;
		case STATE_RACE4:
			Navigation.currentScreen.showTrackInfo();
			break;
		case STATE_RACE5:
			Navigation.currentScreen.showTrackInfo();
			break;
	
		case STATE_STAGE3:
			Progress.stage = 3;
			Progress.substage = 1;
			
			Navigation.currentScreen.showTrackInfo();
			break;
		case STATE_RACE6:
			Navigation.currentScreen.showTrackInfo();
			break;
		case STATE_RACE7:
			Navigation.currentScreen.showTrackInfo();
			break;
			
		case STATE_STAGE3_INTRO:
			Navigation.currentScreen.showStageIntro();
			break;
		case STATE_STAGE2_INTRO:
			Navigation.currentScreen.showStageIntro();
			break;

		default:
			System.out.println("Warning!! Inconsistent state:" + state);
		}
	}
	
	
	
	
	
	/**
	 * Stages at or below 0 are never locked; others lock when above GameSettings.getMaxLevel(), so
	 * max level 2 locks stage 3.
	 */
	public static final boolean isStageLocked(int stage)
	{
		if (stage<=0) return false;
		if (GameSettings.getMaxLevel()<stage) return true;
		return false;
	}
	
	public static final int getState()
	{
		return state;
	}
	
	
	/**
	 * Sets Progress to match the state; states that open a stage also call clearPoints, which
	 * zeroes slot points.
	 */
	public static final void applyStateToProgress()
	{
		switch(state)
		{ 
		case STATE_LICENSE:
			Progress.stage = 0;
			Progress.substage = 0;
			break;
		case STATE_RACE1:
			Progress.stage = 1;
			Progress.substage = 1;
			SaveData.clearPoints();
			break;
		case STATE_RACE2:
			Progress.stage = 1;
			Progress.substage = 2;
			break;
		case STATE_RACE3:
			Progress.stage = 1;
			Progress.substage = 3;
			break;
		case STATE_STAGE2:
			Progress.stage = 2;
			Progress.substage = 1;
			SaveData.clearPoints();
			break;
		case STATE_RACE4:
			Progress.stage = 2;
			Progress.substage = 2;
			break;
			
		case STATE_RACE5:
			Progress.stage = 2;
			Progress.substage = 3;
			break;
		case STATE_STAGE3:
			Progress.stage = 3;
			Progress.substage = 1;
			SaveData.clearPoints();
			break;
		case STATE_RACE6:
			Progress.stage = 3;
			Progress.substage = 2;
			break;
		case STATE_RACE7:
			Progress.stage = 3;
			Progress.substage = 3;
			break;
		// Intro states, and STATE_START through default, leave Progress unchanged.
		case STATE_STAGE3_INTRO:
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Slot i uses key KEY_SLOT_1+i, which readRecords maps back to totals[i].
	 */
	private static final int KEY_STATE = 0;
	private static final int KEY_SLOT_1 = 1;
	private static final int KEY_NAME = 15;
	

	/**
	 * For race states, code = stage*10 + substage - 1, as applyStateToProgress uses it;
	 * STATE_RACE4 = 21 is stage 2, substage 2.
	 */
	public static final int STATE_LICENSE = 0;
	/**
	 * STATE_START and the two intro codes fall outside the race formula and do not change
	 * Progress.
	 */
	public static final int STATE_START = 9;
	
	public static final int STATE_RACE1 = 10;
	public static final int STATE_STAGE2 = 20;

	public static final int STATE_RACE2 = 11;
	public static final int STATE_RACE3 = 12;

	
	public static final int STATE_RACE4 = 21;
	
	public static final int STATE_RACE5 = 22;
	public static final int STATE_STAGE3 = 30;
	
	public static final int STATE_RACE6 = 31;
	public static final int STATE_RACE7 = 32;
	
	public static final int STATE_STAGE3_INTRO = 24;
	public static final int STATE_STAGE2_INTRO = 14;

}
