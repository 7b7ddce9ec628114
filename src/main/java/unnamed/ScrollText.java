/*
 * Wraps a string into lines with inline colour and outline markers, then paints a clipped window
 * of those lines at a pixel scroll offset that input moves. layoutText must run first: it fills
 * lines, styleRuns, lineHeight, totalHeight, pageStep, width, wrapWidth and visibleHeight, which
 * paint and updateScroll both read. mode sets the behaviour. Mode 0 is scrolled by the user and
 * gets a scroll bar when the text overflows. Mode 1 pages forward on a key. Mode 2 scrolls on its
 * own and wraps around. Layout and paint each switch the shared font to fontSize and restore the
 * previous size afterward.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 滚动文本。
public final class ScrollText {
    /**
     * 0 means user scrolling with re-wrapping on overflow, 1 means paging, and 2 means continuous
     * scrolling, as used by layoutText, paint and updateScroll.
     */
    public int mode;
    public int width;
    /**
     * Height of the painted box. layoutText sets it from the options bits 2 and 4.
     */
    public int visibleHeight;
    /**
     * Width lines are wrapped to. It is 5 px less than lineWidth after an overflow re-wrap, or the
     * widest line when option bit 1 is set.
     */
    public int wrapWidth;
    public int textColor, defaultOutlineColor;
    /**
     * Bit 1 shrinks width to the widest line. Bit 2 shrinks visibleHeight to the text when the
     * text fits. Bit 4 removes the height limit, so nothing is ever re-wrapped.
     */
    public int options;
    
    public int defaultOutlineStyle = 0;
    public int textAnchor = 20;
    public int fontSize = 8;
    /**
     * In mode 0, indices 0 to 3 mean line back, line forward, page back and page forward.
     */
    public static final int[] flagBits = {
        4100, 8448, 16400, 327712
    };
    /**
     * Points at the shared static array. Assigning a new array remaps the keys for this instance
     * only.
     */
    public int[] flagTable = flagBits;
    
    /**
     * Pixels moved per call in mode 2, multiplied by four while the flagTable[1] key is held.
     */
    public int scrollSpeed = 1;
    /**
     * touchStart and scrollStart anchor a pointer drag. scrollOffset is how many pixels the text
     * top sits above the window top.
     */
    public int scrollStart, touchStart, scrollOffset;
    public int lineHeight;
    public int totalHeight;
    /**
     * maxHeight rounded down to whole lines; for example, maxHeight 100 and lineHeight 14 give 98.
     */
    public int pageStep;
    
    private int maxHeight;
    /**
     * Width requested in the constructor. layoutText wraps to it, or to 5 px less after a re-wrap.
     */
    private int lineWidth;
    public int backColor;
    public int scrollBarColor = 0xFF666666, scrollThumbColor = 0xFFAAAAAA;
    
    /**
     * Set when a mode 0 layout overflowed and was redone narrower. paint draws the scroll bar only
     * when this is true.
     */
    private boolean wrapped;
    /**
     * Counts consecutive calls with a scroll key held. Once it passes 5, a held key repeats on
     * every call.
     */
    private int holdFrames = 0;
    public String[] lines;
    /**
     * Each entry is {line index, character offset in that line, outline style, colour, outline
     * colour}, and it takes effect from that position onward.
     */
    private int[][] styleRuns;

    public ScrollText(int pMode, int pWidth, int pMaxHeight, int pTextColor, int pDefaultColor, int pBackColor, int pOptions) {
        super();
        this.mode = pMode;
        this.lineWidth = pWidth;
        this.maxHeight = pMaxHeight;
        this.textColor = pTextColor;
        this.defaultOutlineColor = pDefaultColor;
        this.backColor = pBackColor;
        this.options = pOptions;
        this.styleRuns = new int[0][];
    }

    /**
     * '\n' and '|' break lines. '`' starts a marker: `s followed by S, A, C or N sets the outline
     * style, `cRRGGBB sets the text colour, and `bRRGGBB sets the outline colour. Every other
     * character is appended to the current line and wrapped by measured width.
     */
    public final void layoutText(String pString) {
        int prevFontSize = Flags.font.getSize();
        // Wrapping measures with fontSize, so the font has to be switched before any call to
        // stringWidth.
        Flags.setFontSize(fontSize);
        clearLayout();
        // The font height plus 2 px of spacing between lines.
        lineHeight = Flags.fontHeight + 2;
        System.out.println(new StringBuffer("rowHeight====").append(lineHeight).toString());

        Vector lineStorage = new Vector();
        wrapWidth = lineWidth;
        this.wrapped = false;
        StringBuffer lineBuffer = new StringBuffer();
        int currentOutlineStyle = this.defaultOutlineStyle;
        int currentColor = this.textColor;
        int currentOutlineColor = this.defaultOutlineColor;

        int length = pString.length();
        for (int i = 0; i < length; i++) {
            if (pString.charAt(i) == '\n' || pString.charAt(i) == '|') {
                lineStorage.addElement(lineBuffer.toString());
                lineBuffer.setLength(0);
                
            } else if (pString.charAt(i) == '`') {
                // The array grows by one copy per marker, so markers stay in text order.
                int len = styleRuns.length;
                int tempStyleRuns[][] = styleRuns;
                styleRuns = new int[len + 1][];
                System.arraycopy(tempStyleRuns, 0, styleRuns, 0, len);
                
                styleRuns[len] = new int[5];
                // Records where the marker falls: the index of the line being built and the
                // character count already in it.
                styleRuns[len][0] = lineStorage.size();
                styleRuns[len][1] = lineBuffer.length();
                
                switch (pString.charAt(i + 1)) {
                case 's':
                    switch (pString.charAt(i + 2)) {
                    case 'S':
                        currentOutlineStyle = 256;
                        break;
                        
                    case 'A':
                        currentOutlineStyle = 495;
                        break;
                        
                    case 'C':
                        currentOutlineStyle = 170;
                        break;
                        
                    case 'N':
                        currentOutlineStyle = 0;
                        break;

                    default:
                        break;
                    }
                    // Skips the 's' and its letter, and the loop's increment then steps past the
                    // letter.
                    i += 2;
                    break;
                    
                case 'c':
                    // Six hex digits with alpha forced opaque; for example, `cFF0000 gives
                    // 0xFFFF0000. Adding 7 plus the loop's increment lands just after the last
                    // digit.
                    currentColor = Integer.valueOf(pString.substring(i + 2, i + 8), 16).intValue() | 0xFF000000;
                    i += 7;
                    break;
                    
                case 'b':
                    currentOutlineColor = Integer.valueOf(pString.substring(i + 2, i + 8), 16).intValue() | 0xFF000000;
                    i += 7;
                    break;
                    
                default:
                    break;
                }
                // A marker with an unrecognised letter still records a run that carries the
                // current style unchanged.
                styleRuns[len][2] = currentOutlineStyle;
                styleRuns[len][3] = currentColor;
                styleRuns[len][4] = currentOutlineColor;
                
            } else {
                lineBuffer.append(pString.charAt(i));
                
                // Measures after each character. On overflow the character is taken back and i is
                // stepped back, so it starts the next line instead.
                int lineWidth = Flags.stringWidth(lineBuffer.toString());
                if (lineWidth > wrapWidth) {
                    lineBuffer.setLength(lineBuffer.length() - 1);
                    i--;
                    lineStorage.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                }
            }
            // Flushes the last line once the final character is handled. An empty string never
            // enters the loop, so it yields no lines.
            if (i == length - 1) {
                lineStorage.addElement(lineBuffer.toString());
            }

            // Text too tall: start over with room for the scroll bar.
            if (mode == 0) {
                if (!wrapped) {
                    if ((options & 4) == 0) {
                        int maxlineSize = lineStorage.size() * lineHeight;
                        // For example, with lineHeight 14 and maxHeight 56, a fifth line makes 70
                        // > 56. Setting i to -1 restarts the loop from character 0, this time 5 px
                        // narrower and with every style reset. This happens only once, because
                        // wrapped is then set.
                        if (maxlineSize > maxHeight || maxlineSize == maxHeight && i < length - 1) {
                            wrapped = true;
                            i = -1;
                            wrapWidth = lineWidth - 5;
                            lineStorage.removeAllElements();
                            lineBuffer.setLength(0);
                            styleRuns = new int[0][];
                            currentOutlineStyle = this.defaultOutlineStyle;
                            currentColor = this.textColor;
                            currentOutlineColor = this.defaultOutlineColor;
                            continue;
                        }
                    }
                }
            }
        }

        this.lines = new String[lineStorage.size()];
        lineStorage.copyInto(lines);
        // totalHeight is the scroll range that paint and updateScroll work in.
        this.totalHeight = lines.length * lineHeight;

        if ((options & 1) != 0) {
            this.wrapWidth = 0;
            for (int i = 0; i < lines.length; i++) {
                int lineSize = Flags.stringWidth(lines[i]);
                if (lineSize > wrapWidth) {
                    wrapWidth = lineSize;
                }
            }
            width = wrapWidth;
            if (wrapped) {
                // Leaves room for the 5 px scroll bar column.
                this.width += 5;
            }
        } else {
            this.width = lineWidth;
        }
        if ((options & 4) != 0) {
            // With no height limit, one page and the window both cover all of the text.
            this.visibleHeight = this.totalHeight;
            this.pageStep = this.totalHeight;
        } else {
            if (lineHeight != 0) {
                this.pageStep = maxHeight / lineHeight * lineHeight;
            } else {
                this.pageStep = 0;
            }
            if ((options & 2) != 0) {
                // Option bit 2 fits the box to short text; longer text gets a window of whole
                // lines.
                visibleHeight = this.totalHeight <= maxHeight ? this.totalHeight : this.pageStep;
            } else {
                visibleHeight = maxHeight;
            }
        }
        // Mode 2 starts the text just below the window, so it scrolls up into view.
        scrollOffset = mode == 2 ? -visibleHeight : 0;
        Flags.setFontSize(prevFontSize);
    }

    public final void clearLayout() {
        // Does nothing before the first layout. Otherwise it drops the lines and the style runs
        // together.
        if (lines != null) {
            this.styleRuns = null;
            this.styleRuns = new int[0][];
            lines = null;
        }
    }

    /**
     * Fills the background over width by visibleHeight, clips to wrapWidth by visibleHeight, and
     * draws from the first visible line. It then restores the caller's clip and, after a re-wrap,
     * draws the scroll bar.
     */
    public final void paint(Graphics pg, int pX, int pY) {
        Flags.fillRectAlpha(pg, pX, pY, width, visibleHeight, backColor);
        int tempOriginX = pg.getClipX();
        int tempOriginY = pg.getClipY();
        int tempWidth = pg.getClipWidth();
        int tempHeight = pg.getClipHeight();
        pg.clipRect(pX, pY, wrapWidth, visibleHeight);
        int firstLine, lineY;
        // firstLine is the first visible line and lineY is its y relative to pY. E.g. offset 30 with
        // lineHeight 14 gives firstLine 2 and lineY -2, so line 2 starts 2 px above the clip.
        if (mode == 2 && scrollOffset < 0) {
            lineY = -scrollOffset;
            firstLine = 0;
        } else if (lineHeight != 0) {
            firstLine = scrollOffset / lineHeight;
            lineY = -scrollOffset % lineHeight;
        } else {
            lineY = firstLine = 0;
        }
        
        // Lines are drawn while their top is above dt. In mode 1 this is pageStep, so only the
        // whole lines of the current page appear.
        final int dt = mode == 1 ? pageStep : visibleHeight;
        
        // Save previous font size
        int storedSize = Flags.font.getSize();
        Flags.setFontSize(fontSize);
        
        int currentOutlineStyle = this.defaultOutlineStyle;
        int currentColor = this.textColor;
        int currentOutlineColor = this.defaultOutlineColor;
        
        // Start with the style in effect before the first visible line.
        int currentStyleRun;
        // Takes the last run that starts on a line before firstLine. Runs on line firstLine itself are applied
        // while drawing.
        for (currentStyleRun = styleRuns.length - 1; currentStyleRun >= 0; --currentStyleRun) {
            if (styleRuns[currentStyleRun][0] < firstLine) {
                currentOutlineStyle = styleRuns[currentStyleRun][2];
                currentColor = styleRuns[currentStyleRun][3];
                currentOutlineColor = styleRuns[currentStyleRun][4];
                break;
            }
        }
        // Inner searches start after the run just applied, or at 0 when no run was applied.
        ++currentStyleRun;
        
        int xj, m;

        for (int i = firstLine; i < lines.length; ++i) {
            if (lineY < dt) {
                xj = pX;
                m = 0;
                
                // For each run on line i, the text before the run is drawn in the old style, then
                // the style switches and x advances by the segment's width.
                for (int j = currentStyleRun; j < styleRuns.length; j++) {
                    if (styleRuns[j][0] == i) {
                        String s = lines[i].substring(m, styleRuns[j][1]);
                        m = styleRuns[j][1];
                        currentStyleRun = j;
                        
                        Flags.drawText(pg, s, currentColor, currentOutlineColor, xj, pY + lineY, wrapWidth, Flags.fontHeight, currentOutlineStyle, textAnchor);
                        xj += Flags.stringWidth(s);
                        currentOutlineStyle = styleRuns[j][2];
                        currentColor = styleRuns[j][3];
                        currentOutlineColor = styleRuns[j][4];

                    }
                }
                // Draws whatever follows the last run on this line, or the whole line if it has no
                // runs.
                Flags.drawText(pg, lines[i].substring(m, lines[i].length()), currentColor, currentOutlineColor, xj, pY + lineY, wrapWidth, Flags.fontHeight, currentOutlineStyle, textAnchor);
                lineY += lineHeight;
            } else {
                break;
            }
        }
        
        // Restore original font size
        Flags.setFontSize(storedSize);

        pg.setClip(tempOriginX, tempOriginY, tempWidth, tempHeight);
        if (!wrapped) {
            return;
        }
        
        // The bar is a 5 px column at the right of width, with 5x5 arrow boxes at the top and
        // bottom and a track between them.
        int trackHeight, x1 = pX + width - 5, y1 = pY + 5 - 1;

        trackHeight = visibleHeight - 4 - 4;
        
        Flags.drawFrame(pg, x1, pY, 5, 5, 1, scrollBarColor);
        Flags.drawFrame(pg, x1, pY + visibleHeight - 5, 5, 5, 1, scrollBarColor);
        Flags.drawFrame(pg, x1, y1, 5, trackHeight, 1, scrollBarColor);
        
        // The thumb is proportional to the visible share. For example, trackHeight 90,
        // visibleHeight 98 and totalHeight 196 give 88*98/196 = 44.
        int thumbHeight = (trackHeight - 2) * visibleHeight / totalHeight;
        if (thumbHeight < 1) {
            thumbHeight = 1;
        }
        // The thumb offset runs from 1 at offset 0 to trackHeight-1-thumbHeight at the end. For
        // example, (88-44)*49/98+1 gives 23.
        int s = (trackHeight - 2 - thumbHeight) * scrollOffset / (totalHeight - visibleHeight) + 1;
        
        // Three single pixels draw the up arrow inside the top box.
        Flags.fillRectAlpha(pg, x1 + 2, pY + 1, 1, 1, scrollThumbColor);
        Flags.fillRectAlpha(pg, x1 + 1, pY + 2, 1, 1, scrollThumbColor);
        Flags.fillRectAlpha(pg, x1 + 3, pY + 2, 1, 1, scrollThumbColor);
        
        // The same three pixels, mirrored, draw the down arrow in the bottom box.
        Flags.fillRectAlpha(pg, x1 + 2, pY + visibleHeight - 2, 1, 1, scrollThumbColor);
        Flags.fillRectAlpha(pg, x1 + 1, pY + visibleHeight - 3, 1, 1, scrollThumbColor);
        Flags.fillRectAlpha(pg, x1 + 3, pY + visibleHeight - 3, 1, 1, scrollThumbColor);
        
        Flags.fillRectAlpha(pg, x1 + 1, y1 + s, 3, thumbHeight, scrollThumbColor);
    }

    public final void paintAt(Graphics pg, int pX, int pY, int pW, int pH, int pAnchor) {
        // Flags.alignX and alignY place the box inside the pW by pH area according to pAnchor, and
        // then paint draws it there.
        pX = Flags.alignX(width, pX, pW, pAnchor);
        pY = Flags.alignY(visibleHeight, pY, pH, pAnchor);
        paint(pg, pX, pY);
    }

    /**
     * Returns true when there is nothing laid out, or when the mode's end condition is reached;
     * otherwise it returns false.
     */
    public final boolean updateScroll() {
        if (lines != null && lines.length != 0) {

            switch (mode) {

            case 0:
                // Dragging with the pointer
                if (GameCanvas.isKeyPressed(134217728)) {
                    // A press records where the drag started. While the pointer is held, the
                    // offset follows the movement: a touch at y 100 with offset 20, dragged to 80,
                    // gives offset 40.
                    touchStart = GameCanvas.pointerY;
                    scrollStart = scrollOffset;
                } else if (GameCanvas.isKeyHeld(134217728)) {
                    scrollOffset = -GameCanvas.pointerY + touchStart + scrollStart;
                }
                // A key acts on its first press, or on every call once it has been held for more
                // than 5 calls. Only the first matching branch runs.
                if (holdFrames > 5 && GameCanvas.isKeyHeld(flagTable[0]) || GameCanvas.isKeyPressed(flagTable[0])) {
                    scrollOffset -= lineHeight;
                } else if (holdFrames > 5 && GameCanvas.isKeyHeld(flagTable[1]) || GameCanvas.isKeyPressed(flagTable[1])) {
                    scrollOffset += lineHeight;
                } else if (holdFrames > 5 && GameCanvas.isKeyHeld(flagTable[2]) || GameCanvas.isKeyPressed(flagTable[2])) {
                    scrollOffset -= pageStep;
                } else if (holdFrames > 5 && GameCanvas.isKeyHeld(flagTable[3]) || GameCanvas.isKeyPressed(flagTable[3])) {
                    if (scrollOffset >= totalHeight - visibleHeight) {
                        // Paging forward at the end returns true to signal that the text is
                        // finished, before any clamping is done.
                        return true;
                    }
                    scrollOffset += pageStep;
                }
                holdFrames = GameCanvas.isKeyHeld(flagTable[0] | flagTable[1] | flagTable[2] | flagTable[3]) ? holdFrames + 1 : 0;

                // Clamps to the end first and then to 0, so text shorter than the window always
                // rests at offset 0.
                if (scrollOffset + visibleHeight > totalHeight) {
                    scrollOffset = totalHeight - visibleHeight;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                return false;

            case 1:
            	// When the next page would begin at or past totalHeight, the call returns true
            	// instead of moving.
            	if (GameCanvas.isKeyPressed((flagTable[3] | 0x8000000))) {
                    if (scrollOffset + pageStep < totalHeight) {
                        scrollOffset += pageStep;
                    } else {
                        return true;
                    }
                }
                return false;

            case 2: 
                // Holding the flagTable[0] key or the pointer bit pauses the scroll.
                if (!GameCanvas.isKeyHeld((flagTable[0] | 0x8000000))) {
                    scrollOffset += GameCanvas.isKeyHeld(flagTable[1]) ? scrollSpeed << 2 : scrollSpeed;
                }
                // Once the text has fully passed, the offset is reset below the window and the
                // call returns true once per cycle.
                if (scrollOffset >= totalHeight) {
                    scrollOffset = -visibleHeight;
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }
}
