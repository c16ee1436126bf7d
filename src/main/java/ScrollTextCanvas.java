/*
 * Game text screen that wraps a string into lines and scrolls them upward on its own thread, then
 * resumes the game, starts level 1 or opens another window, as the request flags say. wrapText
 * fills lines and lineCount. run raises scrollOffset and firstLine on a timer, and paint draws
 * from firstLine and records visibleEnd for run's end check. showNotify starts the thread, and
 * hideNotify stops it by clearing the thread field. Commands go into a left and a right soft key
 * slot, which keyPressed fires through the stored listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextCanvas extends Canvas 
                                    implements Runnable {
    public ScrollTextCanvas(LonelyFairy _game, String _title) {
        width      = getWidth();
        height     = getHeight();
        // Field initializers run before this body, so font is already set here.
        lineHeight = font.getHeight() + padding;

        title           = _title;
        game    = _game;
    }
	
	public final void setTitle(String _title) {
	
	    title = _title; scrollOffset = 0;
		
	}

    public final void paint(Graphics g) {

		try {
        
            int textPosY = 0;

            if (bgImage == null) {

                g.setColor(0x3366FF);
                g.fillRect(0, 0, width, height);

            }//if ends
            else g.drawImage(bgImage, 0, 0, Graphics.TOP|Graphics.LEFT);

            g.setColor(0,19,165);
            g.setFont(font);

            if (lineCount == 0) {

                // With no text, the placeholder is centered horizontally at y 33.
                g.drawString(emptyText, (width-font.stringWidth(emptyText))/2, 30 + padding/2, Graphics.TOP|Graphics.LEFT);

            }
            else if (lineCount == 1) {

                int midHeight = getHeight()/2;

                g.drawString(lines[0], width/2, midHeight, Graphics.TOP|Graphics.HCENTER);
            }//if ends
            else {

                // Text starts at y 120 and moves up by scrollOffset, and lines are drawn while
                // they end above the bottom 15 px. With height 320, lineHeight 19 and offset 0,
                // lines sit at 120, 139 and so on up to 272, nine in all.
                textPosY = 120 - scrollOffset;
       
                int line = firstLine;

                while (line < lineCount && textPosY+lineHeight < height-15) {

                    g.drawString(lines[line], 14, textPosY, Graphics.TOP|Graphics.LEFT);
                    textPosY += lineHeight; line++;

                }//while

        		// One past the last drawn line.
        		visibleEnd = line;

            }//else ends

            if (leftCommand != null) {

				// The soft key image is decoded again on every frame, after the previous one is
				// dropped.
				okImage = null;	System.gc();

                if (leftCommand.getLabel() == "Ok") {

					okImage = Image.createImage("/ok.png");

					g.drawImage(okImage, 2, height-2, Graphics.BOTTOM | Graphics.LEFT);

		    	}           
				else if (leftCommand.getLabel() == "Skip") {

					skipImage = Image.createImage("/skip.png");
					g.drawImage(skipImage, 2, height-2, Graphics.BOTTOM | Graphics.LEFT);

		    	}//if ends
            }//if ends

            if (rightCommand != null)
                g.drawString(rightCommand.getLabel(), width - font.stringWidth(rightCommand.getLabel())-1, height-1, Graphics.BOTTOM|Graphics.LEFT);

		}//try ends
        catch (Exception e) {}

    }

    public final void run() {

		try {

            Thread cur = Thread.currentThread();

            // The loop ends once hideNotify clears thread, because the running thread then no
            // longer matches the field.
            while (cur == thread) {

                if (scrolling) {

                    synchronized(this) {

                        // Each tick waits 110 ms and moves the text up 2 px.
                        wait(110);

                    }//synchronized

					if(!game.highScoreShown) {
			
                        scrollOffset += 2;
               
                        if (scrollOffset >= lineHeight+35) {

                            firstLine++; scrollOffset -= lineHeight;

                        }//if

                        // At the end check, a pending return resumes the game and a pending start
                        // opens the level screen with pageCount 4 at level 1. Otherwise window
                        // currentScreen/10 is shown. The thread then waits until notified.
                        if (totalLines <= visibleEnd-1) {

                            if (returnRequested) {

                                returnRequested = false;
								game.gameScreen.resumeGame();
                                
							}

                            else if (startRequested) {

							 	game.gameState.level = 1;
                                game.levelScreen.pageCount = 4;
                                startRequested = false;
								game.display.setCurrent(game.levelScreen);
							
                            }
					        else game.showWindow(game.currentScreen/10);

                            synchronized(this) { wait(); }

                        }//if

					}//if
					else {

						// While the high score is shown, scrolling stops until another thread
						// notifies this canvas.
						synchronized(this) { wait(); }

					}//else

                }//if ends

                // Flushes the paint requested on the previous pass before asking for the next.
                serviceRepaints();
                repaint();

            }//while ends

		}//try ends
        catch (Exception e) {}

    }

    public final void removeCommand(Command c) {

		try { super.removeCommand(c); }
        catch (Exception e) {}

        if (c == leftCommand) leftCommand = null;
        else if (c == rightCommand) rightCommand = null;

    }

    public final void addCommand(Command c) {

		try{ super.addCommand(c); }
        catch (Exception e) {}

        // BACK, CANCEL and STOP go to the right slot and all other types to the left; a later
        // command replaces the earlier one in its slot.
        switch (c.getCommandType()) {

            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
                rightCommand = c;
                break;
            default:
                leftCommand = c;
                break;

        }//switch ends

    }

    public final void setCommandListener(CommandListener l) {

		try { super.setCommandListener(l); }
        catch (Exception e) {}

        // keyPressed calls this listener directly for the two soft key slots.
        listener = l;

    }
	
	public final void wrapText(String s) {

        int width = 0;
        int max   = 0;
        int prev  = 0;
        int start = 0;

        // A line may fill the canvas width less the width of one "M" and 10 px.
        max = this.width - font.stringWidth("M") - 10;

        firstLine = 0; lineCount = 0;
        lines[lineCount] = "";
        // The added space makes the final word pass through the space branch, so it is appended to
        // the last line.
        s = s + " ";

        char[] chars = s.toCharArray();
        boolean clean = false;

        for (int i = 0; i < chars.length; i++) {

            width += font.charWidth(chars[i]);

            if (chars[i] == '\r' || chars[i] == '\n') {

                lines[lineCount] = lines[lineCount] + new String(chars, start, i-start);
                lineCount++; growLines(lineCount); lines[lineCount] = ""; 
                prev = 0; width = 0; start = i + 1;

            }
            else if (chars[i] == ' ') {

                // A space commits the word and its space to the line. prev becomes the line width,
                // and clean marks that the line has a word boundary to break at.
                lines[lineCount] = lines[lineCount] + new String(chars, start, i-start) + " ";
                width = 0; start = i + 1; clean = true;
                prev = font.stringWidth(lines[lineCount]);

            }//if
            else if (width + prev > max) {

                // The word in progress now passes max. If the line already holds a full word, the
                // partial word moves to a new line; otherwise the word alone is wider than a line
                // and is cut here. Counting then restarts at the current char.
                if (clean) {

                    lineCount++; growLines(lineCount); clean = false;
                    lines[lineCount] = new String(chars, start, i-start);

                }
                else {

                    lines[lineCount] = lines[lineCount] + new String(chars, start, i-start);
                    lineCount++; growLines(lineCount); lines[lineCount] = ""; 

                }//if

                width = font.charWidth(chars[i]);

                prev = font.stringWidth(lines[lineCount]);
                start = i;

            }//if

        }//for

        // Counts the last line, so lineCount and totalLines equal the number of lines filled.
        lineCount++; growLines(lineCount);
        totalLines = lineCount;

    }

    private void growLines(int loc) {

        // Growing by 5 when loc reaches the length keeps the write to lines[loc] that follows each
        // call in range.
        if (loc == lines.length) {

            String[] newLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = null;
            lines = newLines;
            System.gc();

        }//if
    }

    public final void keyPressed(int keyCode) {

        // Keys do nothing while hidden. The raw codes -6, -21 and 21 fire the left slot, and -7,
        // -22 and 22 fire the right.
        if (!hidden) {

            switch(keyCode) {

                case -6:
                case -21:
                case 21:

                    if (leftCommand != null && listener != null)
                         listener.commandAction(leftCommand, this);
                    break;

                case -7:
                case -22:
                case 22:

                    if (rightCommand != null && listener != null)
                        listener.commandAction(rightCommand, this);
                    break;

            }
        }//if

        repaint();

    }

    private LonelyFairy game;

    private String emptyText = "No Data ",
        	   title;

    private String[] lines = {null, null, null, null, null};
    private int lineCount, firstLine, totalLines, visibleEnd;
    private Thread thread;

    private int scrollOffset = 0;
    private boolean scrolling = false;

    /**
     * Set by other code to choose what run does once the text has been shown.
     */
    public boolean startRequested = false, returnRequested = false;

    private CommandListener listener;
    private Command leftCommand, rightCommand;

    private int width, height, lineHeight;
    private int padding = 6;
    private Font font   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int screenHeight = getHeight();
    private boolean hidden;

    private Image bgImage   = null;
    private Image okImage   = null;
    private Image skipImage = null;

	public final void showNotify() {

        scrolling = true;
	    hidden = false;

        try {

			bgImage = Image.createImage("/theme.png");

        }//try ends
        catch (Exception e) {}

        // A thread is started only when none is recorded.
        if (thread == null) {

            thread  = new Thread(this);
            thread.start();

        }

        repaint();

    }

    public final void hideNotify() {

        hidden = true;
        scrolling = false;
		
		// Clears the high score flag, so run scrolls again on the next show.
		game.highScoreShown = false;
		
        okImage  = null;
        bgImage   = null;

		game.infoScreen.removeCommand(game.skipCommand);				
        skipImage = null;
        System.gc();	
        
        // Clearing the field ends run's loop.
        thread = null;
        System.gc();

    }
}
