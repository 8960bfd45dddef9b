/*
 * Static helpers shared by the game: loading single-root M3G models and finding objects in them by
 * user ID or by hashed name, setting the camera aspect ratio, sorting parallel int arrays,
 * formatting race times, wrapping text to a pixel width for a Font, and drawing the loading
 * screen. findByName and findTransformGroup match an object only when its user ID equals
 * hashString of the name, so names are never compared as text. wrapLines and wrapText run the same
 * line-breaking loop and differ only in the type they return.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

final class GameUtils 
{
	public static Random random = new Random();
	
	/**
	 * Returns the one root object of the M3G file at path, or null when loading throws, memory
	 * runs out, or the file holds zero or several roots; callers that cast or dereference the
	 * result must expect null.
	 */
	static final Object3D loadModel(String path)
	{
		try {
			Object3D[] trees;
			trees = Loader.load(path);
			if (trees.length != 1) {
				System.out.println("Must be one root");
				// Throwing here sends the several-roots case into the catch below, so it returns
				// null like any other load failure.
				throw new Exception();
			}		
			return trees[0];
		} catch (OutOfMemoryError ignored) {			
		} catch (Exception ignored) {
		}
		return null;
	}
	
	
	
	
	/**
	 * Keeps the active camera's field of view, near and far planes and sets only its aspect ratio.
	 */
	public static final void setAspectRatio(World world, float aspectRatio)
	{
		float[] vals = new float[4];
		Camera camera = world.getActiveCamera();
		camera.getProjection(vals);
		camera.setPerspective(vals[0], aspectRatio, vals[2], vals[3]);
	}
	

	/**
	 * Folds the characters from last to first as v = v*1664525 + 1013904223 + c in wrapping int
	 * arithmetic, then masks the result so it always lies in 0..0x3FFFFFFF. Example: "a" gives
	 * 0*1664525 + 1013904223 + 97 = 1013904320, already below 2^30, so the mask leaves it
	 * unchanged.
	 */
	public static final int hashString(final String s)
	{
		int v = 0;
		int len = s.length();
		while (len > 0)
		{
			len--;
			v = v * 1664525 + 1013904223 + s.charAt(len);
		}
		
		return Math.abs(v) & 0x3FFFFFFF;
	}
	
	/**
	 * Bubble sorts the first size entries of k, ascending when inverted is false and descending
	 * when true, and repeats every swap on v so v stays paired with k; v may be null. Equal
	 * neighbours are swapped too, so ties do not keep their order. Example: k={3,1,2}, v={0,1,2}
	 * ascending ends as k={1,2,3}, v={1,2,0}.
	 */
	public static final void sortPairs(int size, boolean inverted, int[] k, int[] v)
	{
		for (int i=0; i<size; i++)
		{
			// Each pass carries the smallest remaining key (largest when inverted) down to index
			// i.
			for (int j=size-1; j>i; j--)
			{
				boolean doswap=false;
				if (inverted)
				{
					if (k[j]>=k[j-1]) {doswap=true;}
				}
				else
				{
					if (k[j]<=k[j-1]) {doswap=true;}
				} 

				if (doswap)
				{
					int tmp;
					tmp = k[j];
					k[j] = k[j-1];
					k[j-1] = tmp;
					if (v != null)
					{
						tmp = v[j];
						v[j] = v[j-1];
						v[j-1] = tmp;
					}
				}
			}
		}
	}
	

	
	
	/**
	 * find gives null when nothing has the id, and the cast lets null through; a match that is not
	 * a Node makes the cast throw ClassCastException.
	 */
	public static final Node findNode(final Object3D node, final int id)
	{
		return (Node)node.find(id);
	}
	
	/**
	 * Same lookup as findNode, but a match that is not a Group makes the cast throw.
	 */
	public static final Group findGroup(final Object3D node, final int id)
	{
		return (Group)node.find(id);
	}
	
	public static final Object3D findObject(final Object3D node, final int id)
	{
		return node.find(id);
	}
	
	
	
	
	/**
	 * With doConcat, "Transform" is appended before hashing, so "car" looks up
	 * hashString("carTransform").
	 */
	public static final Group findTransformGroup(Group parent, String s, boolean doConcat)
	{
		if (doConcat)
		{
			s += "Transform";
		}
		return (Group) findByName(parent, s);
	}	
	
	
	
	public static final Object3D findByName(Object3D parent, String s)
	{
		return parent.find(hashString(s));
	}
	
	
	/**
	 * Turns a millisecond count into "MM:SS:hh", truncating to hundredths. Example: 83456 gives 83
	 * seconds with 456 left over, so 45 hundredths and 1 minute, producing "01:23:45".
	 */
	public static final String formatTime(int time)
	{
		String s = "";
		
		int seconds = 0;
		int milliseconds = 0; 
		seconds = time / 1000;
		milliseconds = time - (seconds*1000);
		milliseconds /= 10;				
		
		// minutes:seconds:hundredths
		int minutes = seconds / 60;
		
		s += (char) ('0' + minutes/10);
		s += (char) ('0' + minutes%10);		
		s += ":";
		
		// Minutes were taken from the full second count first; only now are seconds reduced to
		// 0..59.
		seconds %= 60;
		s += (char) ('0' + seconds/10);
		s += (char) ('0' + seconds%10);
		s += ":";
		
		s += (char) ('0' + milliseconds/10);
		s += (char) ('0' + milliseconds%10);
		return s;
	}
	
	
    /**
     * Splits source into lines whose Font width stays within maxWidth. Each outer pass starts a
     * line at cut, and the inner scan moves pos until a newline, the end of text, or a character
     * that would overflow. cutpos marks where the line's text stops, which lets spaces before a
     * break be left out. An empty source gives an empty Vector.
     */
    public static final Vector wrapLines(final String source, Font font, int maxWidth) 
    {
        int pos = 0; 
        int wordStart = 0;
        int cutpos = 0;
        int cut = 0;
        boolean afterSpace = false;
        boolean hadWord = false;
        boolean allowCut = false;
        final int length = source.length();
        char cur = 0;
        char nextCur = 0;
        Vector strings = new Vector(); 

        while (pos != length) 
        {
            // Per-line state; allowCut turns true only once a word has been seen, so a line is
            // never broken before its first word.
            cut = pos;
            afterSpace = false;
            hadWord = false;
            allowCut = false;
            wordStart = pos;
            cutpos = pos;

            while (pos != length) 
            {
                cur = source.charAt(pos);

                // A newline ends the line without being copied into it; a CR LF or LF CR pair is
                // consumed as one break, while two equal characters such as two LFs stay separate
                // and produce an empty line between them.
                if ((cur == '\r') || (cur == '\n'))
                {
                    if (!afterSpace) cutpos = pos;
                    afterSpace = true;
                    pos++;

                    if (pos < length) 
                    {
                        nextCur = source.charAt(pos);

                        if (((nextCur == '\r') || (nextCur == '\n')) &&
                                (nextCur != cur)) 
                        {
                            pos++;
                        }
                    }

                    break;
                } 

                // a line may break here once a word has been placed on it
                if ((cur <= 0x20) || LocaleInfo.isChinese() )
                {
                    // When LocaleInfo.isChinese() is true every character also passes through here
                    // and becomes its own word, so lines may break between any two characters.
                    if (hadWord) allowCut = true;
                    // Only the first space after a word moves cutpos there, so a run of spaces
                    // before a break is dropped from the line's end.
                    if (!afterSpace || !allowCut) cutpos = pos;
                    afterSpace = true;
                } 

                if (cur > 0x20)
                {
                    if (afterSpace)  	
                    {
                        // Remembers where the current word began, the point to rewind to if that
                        // word overflows.
                        wordStart = pos;
                    }

                    if (!allowCut) cutpos = pos;

                    // Width is measured from the line start through the current character, leading
                    // spaces included.
                    if (font.substringWidth(source, cut, pos - cut + 1) > maxWidth) 
                    {
                        // With a break point available the whole word moves to the next line;
                        // otherwise pos stays on this character and the word is split here, as
                        // cutpos equals pos. Example: "ab cd" with room for only "ab c" overflows
                        // at 'd', rewinds pos to 'c' and cuts at the space, giving "ab" then "cd".
                        if (allowCut)
                        {
                            pos = wordStart;
                        }

                        break;
                    }

                    afterSpace = false;
                    hadWord = true;
                }

                pos++;
            } 


            
            // Ending inside a word keeps that last word, which cutpos would otherwise stop before.
            if ((pos == length) && (!afterSpace))
            {
                cutpos = pos;
            }

            
            strings.addElement(source.substring(cut, cutpos));
            cut = pos;
        } 	

        return strings; 
    } 
	
	
    /**
     * Same wrapping as wrapLines, with the lines copied into an array sized to their count.
     */
    public static final String[] wrapText(final String source, Font font, int maxWidth) 
    {
        int pos = 0; 
        int wordStart = 0;
        int cutpos = 0;
        int cut = 0;
        boolean afterSpace = false;
        boolean hadWord = false;
        boolean allowCut = false;
        final int length = source.length();
        char cur = 0;
        char nextCur = 0;
        Vector strings = new Vector(); 

        
        while (pos != length) 
        {
            cut = pos;
            afterSpace = false;
            hadWord = false;
            allowCut = false;
            wordStart = pos;
            cutpos = pos;

            
            while (pos != length) 
            {
                cur = source.charAt(pos);

                // Let's check for newlines
                if ((cur == '\r') || (cur == '\n') )
                {
                    if (!afterSpace) cutpos = pos;
                    afterSpace = true;
                    pos++;

                    if (pos < length) 
                    {
                        nextCur = source.charAt(pos);

                        if (((nextCur == '\r') || (nextCur == '\n')) &&
                                (nextCur != cur)) 
                        {
                            pos++;
                        }
                    }

                    break;
                } 
	
                // a line may break here once a word has been placed on it
                if ((cur <= 0x20) || LocaleInfo.isChinese() )
                {
                    if (hadWord) allowCut = true;
                    if (!afterSpace || !allowCut) cutpos = pos;
                    afterSpace = true;
                } 

                if (cur > 0x20)
                {
                    if (afterSpace)  
                    {
                        wordStart = pos;
                    }

                    if (!allowCut) cutpos = pos;

                    if (font.substringWidth(source, cut, pos - cut + 1) > maxWidth) 
                    {
                        if (allowCut)
                        {
                            pos = wordStart;
                        }

                        break;
                    }
 
                    afterSpace = false;
                    hadWord = true;
                }

                pos++;
            } 
            if ((pos == length) && (!afterSpace))
            {
                cutpos = pos;
            }

            strings.addElement(source.substring(cut, cutpos));
            cut = pos;
        } 

        String[] str = new String[strings.size()];
        strings.copyInto(str);
        strings = null;
	
        return str;
    } 
	
	
	
	/**
	 * Draws titleImg at the top-left corner, then string 98 from Strings centred horizontally with
	 * its top at half the screen height, first in black one pixel down and right as a shadow, then
	 * in white over it.
	 */
	public static final void drawLoadingScreen(Graphics g, CachedImage titleImg)
	{
		final int W = App.screenWidth;
		final int H = App.screenHeight;
		g.drawImage(titleImg.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		final Font font = g.getFont();
		final String s = Strings.getString(98);
		final int textWidth = font.stringWidth(s);
		
		final int tY = H>>1;
		final int tX = (W-textWidth)>>1;
		g.setColor(0x000000);					
		g.drawString(s, tX + 1, tY + 1, 0);
		g.setColor(0xffffff);					
		g.drawString(s, tX, tY, 0);
	}
	


}
