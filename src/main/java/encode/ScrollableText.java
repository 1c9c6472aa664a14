/*
 * Shows a titled, scrollable text box with inline images and divider rules, usually reached
 * through getInstance. setContent parses the markup through parseLines, addSegments and addWrapped
 * into positioned ScrollText lines and Bounds image entries, then shrinks and centres the box and
 * derives maxScroll; relayout repeats this with the stored arguments after updateBounds restores
 * the full box size. handleInput turns drag, flick and key input into scrollTarget and eases
 * scrollPos toward it, and paint draws only what lies in the visible window. The scroll fields are
 * static, so every instance shares them.
 */
package encode;

import encode.main.Game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableText extends BaseScreen {
    public static ScrollableText instance = null;
    private int boxX;
    private int indent;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private Vector lines = new Vector();
    private Vector images = new Vector();
    private Hashtable imageTable;
    private String title = "";
    private String markup = "";
    private int lineX = 5;
    private int lineY = 5;
    private int titleWidth = 30;
    private byte mode;
    /**
     * setContent resets scrollTarget and scrollPos but leaves scrollVelocity as it was.
     */
    private static int scrollTarget;
    private static int scrollPos;
    private static int scrollVelocity;
    private static int scrollForce;
    /**
     * Largest resting scrollPos; drags and flicks may pass either bound for a while before the
     * spring pulls back.
     */
    private static int maxScroll;
    private static int flingSpeed;
    private static int lineHeight = 14;
    private int maxLineWidth = 0;
    private int scrollBase = 0;
    private boolean dragging = false;
    /**
     * Flick speed in tenths of a pixel per frame while in range.
     */
    private int flick;
    private int frameCount;
    private int touchFrame;
    private int touchY;

    /**
     * Created lazily. onKeyPressed(0) clears instance, so the next call builds a fresh screen.
     */
    public static ScrollableText getInstance() {
        if(instance == null) {
            instance = new ScrollableText();
            return instance;
        } else {
            return instance;
        }
    }

    public final void onKeyPressed(int action) {
        switch(action) {
            case 0:
                lines.removeAllElements();
                images.removeAllElements();
                // imageTable is the same Hashtable handed to setContent, so the caller's table is
                // emptied too.
                imageTable.clear();
                Game.list.active = false;
                Game.popScreen();
                instance = null;
                return;
            case 1:
                // Falls through to default, which does nothing.
                // The cast picks Navigator's open(int) over the writer's open(byte).
                Navigator.getInstance().open((int) mode);
            default:
        }
    }

    public ScrollableText() {
        updateBounds();
        this.leftMenu = new MenuItem(Strings.back, 0);
        // lineHeight is static, so this spacing applies to every instance from here on.
        lineHeight = BaseScreen.lineSpacing;
    }

    private void updateBounds() {
        // Leaves a 10-pixel margin on each side and excludes the bar; setContent may shrink both
        // sizes and only updateBounds restores them, which is why relayout calls it first.
        this.boxWidth = Game.screenWidth - 20;
        this.boxHeight = Game.screenHeight - Game.barHeight - 20;
    }

    public final void relayout() {
        updateBounds();
        setContent(this.imageTable, this.title, this.markup, this.mode);
    }

    private void parseLines(String source) {
        // Text after \u0118 up to the line end is drawn with the text renderer
        String rest;
        int markIndex = source.indexOf("\u0118");
        if(markIndex != -1) {
            addSegments(source.substring(0, markIndex), "");
            // Recursion on the remainder handles several tagged lines in order, and the newline
            // ending each tagged line is consumed.
            int lineEnd = (rest = source.substring(markIndex + 1)).indexOf("\n");
            if(lineEnd != -1) {
                addSegments(rest.substring(0, lineEnd), "\u0118");
                parseLines(rest.substring(lineEnd + 1));
            } else {
                addSegments(rest, "\u0118");
            }
        } else {
            addSegments(source, "");
        }

    }

    private void addSegments(String source, String prefix) {
        // The digit after \u0119 sets the alignment up to the line end
        if(source.equals("")) {
            return;
        }

        String rest;
        String head;
        int markIndex;
        markIndex = source.indexOf("\u0119");
        if(markIndex != -1) {
            int align;
            if(!(head = source.substring(0, markIndex)).equals("")) {
                addWrapped(head, prefix, 0);
            }

            // The marker must be followed by one decimal digit or parseInt throws; the digit
            // becomes the line's state, which paint uses for its x offset and anchor.
            align = Integer.parseInt(source.substring(markIndex + 1, markIndex + 2));
            int lineEnd;
            if((lineEnd = (rest = source.substring(markIndex + 2, source.length())).indexOf("\n")) != -1) {
                addWrapped(rest.substring(0, lineEnd), prefix, align);
                addSegments(rest.substring(lineEnd + 1), prefix);
            } else {
                addWrapped(rest, prefix, align);
            }
        } else {
            addWrapped(source, prefix, 0);
        }

    }

    private void addWrapped(String content, String prefix, int align) {
        int renderer = 0;
        Object unusedRef = null;
        String[] wrapped;
        // Lines tagged \u0118, which paint draws with textRenderer, are measured and wrapped with it,
        // everything else with fontRenderer. Wrap width with boxWidth 220 and scale 1: 220-30-8 = 182.
        if(prefix.equals("\u0118")) {
            renderer = 1;
            wrapped = Game.textRenderer.wrap(content, this.boxWidth - 30 - 8 * Scale.factor);
        } else {
            wrapped = Game.font.wrap(content, this.boxWidth - 30 - 8 * Scale.factor);
        }

        for(int index = 0; index < wrapped.length; ++index) {
            int width = renderer == 1?Game.textRenderer.stringWidth(wrapped[index]):Game.font.stringWidth(wrapped[index]);
            if(width > this.maxLineWidth) {
                this.maxLineWidth = width;
            }

            // lineY is advanced before each line is built, so with lineY starting at -10 and
            // lineHeight 14 the first line sits at 4 and the next at 18.
            ScrollText line = new ScrollText(this.lineX, this.lineY += lineHeight, prefix + wrapped[index]);
            line.state = align;
            this.lines.addElement(line);
        }

    }

    public final void setContent(Hashtable table, String title, String content, byte type) {
        // Parse markup, then compute layout
        this.frameCount = 0;
        if(type != -1) {
            this.rightMenu = new MenuItem(Strings.actionLabel, 1);
        }

        this.mode = type;
        this.maxLineWidth = 0;
        this.titleWidth = 20 * Scale.factor + Game.font.stringWidth(title);
        // A 20-pixel title at scale 1 gives a tab width of 40, raised to the minimum 70.
        if(this.titleWidth < 50 + 20 * Scale.factor) {
            this.titleWidth = 50 + 20 * Scale.factor;
        }

        this.imageTable = table;
        this.title = title;
        this.markup = content;
        this.lines.removeAllElements();
        this.images.removeAllElements();
        // Chunks between µ marks alternate text and image description, starting with text;
        // doneImage is true while the current chunk is an image.
        boolean doneImage = false;
        this.lineX = 0;
        this.lineY = -10;
        int markupIndex;

        // Every second µ-delimited chunk describes an image as "id,anchor,stacked"
        while((markupIndex = content.indexOf("µ")) != -1) {
            String imageToken = content.substring(0, markupIndex);
            content = content.substring(markupIndex + 1, content.length());
            if(doneImage) {
                int commaIndex = imageToken.indexOf(",");
                String idText = imageToken.substring(0, commaIndex);
                imageToken = imageToken.substring(commaIndex + 1, imageToken.length());
                int secondComma = imageToken.indexOf(",");
                int alignMode = Integer.parseInt(imageToken.substring(0, secondComma));
                boolean stacked = Integer.parseInt(imageToken = imageToken.substring(secondComma + 1, imageToken.length())) != 0;
                Image image = (Image)this.imageTable.get(new StringBuffer(String.valueOf(idText)).toString());
                int column = 0;
                // The anchor picks the column paint uses: 17 (HCENTER|TOP) gives 1, 24 (RIGHT|TOP)
                // gives 2, anything else 0.
                if(alignMode == 17) {
                    column = 1;
                } else if(alignMode == 24) {
                    column = 2;
                }

                Bounds bounds = new Bounds(Integer.parseInt(idText), column, this.lineY + lineHeight + 5, alignMode, stacked);
                image.getWidth();
                // bounds.state keeps the image height so paint can test visibility without
                // fetching the image.
                bounds.state = image.getHeight();
                Bounds prevImage;
                // A stacked image shares its bottom edge with the previous one, which must exist:
                // a 30-pixel image after a 20-pixel one at top 50 pushes that one to 60 and places
                // this one at 50, both ending at 80.
                if(stacked) {
                    prevImage = (Bounds)this.images.elementAt(this.images.size() - 1);
                    int prevHeight = ((Image)this.imageTable.get(new StringBuffer(String.valueOf(prevImage.height)).toString())).getHeight();
                    if(image.getHeight() > prevHeight) {
                        prevImage.top += image.getHeight() - prevHeight;
                    }

                    bounds.top = prevImage.top + prevHeight - image.getHeight();
                }

                // Text resumes under the image: lineY sits 10 above its bottom and addWrapped adds
                // lineHeight before the next line.
                this.lineY = bounds.top + image.getHeight() - 10;
                this.images.addElement(bounds);
                imageToken = "";
            }

            doneImage = !doneImage;

            while(true) {
                int tokenIndex;
                // Pieces that parse as hexadecimal become divider lines, stored as ¶ plus the
                // digits, and pull lineY back half a line; other pieces, empty ones included, go
                // through parseLines, where empty adds nothing.
                if((tokenIndex = imageToken.indexOf("¶")) != -1) {
                    String tokenValue = imageToken.substring(0, tokenIndex);
                    imageToken = imageToken.substring(tokenIndex + 1, imageToken.length());

                    try {
                        Integer.parseInt(tokenValue, 16);
                        parseLines(new StringBuffer("¶").append(tokenValue).toString());
                        this.lineY -= lineHeight / 2;
                        continue;
                    } catch(Exception e) {
                        parseLines(tokenValue);
                        continue;
                    }
                }

                if(!imageToken.equals("")) {
                    parseLines(imageToken.substring(0, imageToken.length() - 1));
                }

                // When no µ remains but ¶ does, the rest of content runs through this loop once so
                // its dividers are handled, leaving content empty for the final parseLines.
                if(content.indexOf("µ") != -1 || content.indexOf("¶") == -1) {
                    break;
                }

                imageToken = content;
                content = "";
            }
        }

        parseLines(content);
        this.indent = 9 * Scale.factor;
        // Narrowing happens only for a widest line between 120 and boxWidth-30; lines were already
        // wrapped against the wider box.
        if(this.maxLineWidth > 120 && this.maxLineWidth < this.boxWidth - 30) {
            this.boxWidth = this.maxLineWidth + 20;
            this.indent = 10;
        }

        // Short content shrinks the box: lineY 100 with lineHeight 14 gives 138, and if that is
        // under boxHeight-30 the box becomes 158 tall.
        if(this.lineY + 10 + (lineHeight << 1) < this.boxHeight - 30) {
            this.boxHeight = this.lineY + 10 + (lineHeight << 1) + 20;
        }

        // Content that fits inside the box gives a negative value, clamped to 0 so it cannot
        // scroll.
        maxScroll = this.lineY - (this.boxHeight - ScrollList.rowHeight - 2 * Scale.gap - (lineHeight << 1));
        if(maxScroll < 0) {
            maxScroll = 0;
        }

        scrollTarget = 0;
        scrollPos = 0;
        this.boxX = (Game.screenWidth - this.boxWidth) / 2;
        this.boxY = (Game.screenHeight - Game.barHeight - this.boxHeight) / 2;
    }

    public final void handleInput() {
        ++this.frameCount;
        boolean keyScrolled = false;
        if(flingSpeed != 0) {
            // The arithmetic shift rounds negatives down, so -8 goes -4, -2, -1 and would stay at
            // -1 without the next check.
            flingSpeed += -flingSpeed >> 1;
        }

        if(flingSpeed == -1) {
            flingSpeed = 0;
        }

        if(Game.pointerPressed && Game.pointerIn(this.boxX, this.boxY, this.boxWidth, this.boxHeight) && !this.dragging) {
            this.scrollBase = scrollPos;
            this.dragging = true;
            this.flick = 0;
        }

        int dragOffset;
        int elapsed;

        if(this.dragging) {
            dragOffset = Game.dragY();
            if(Game.pointerDragged) {
                // Sampling every third global frame measures a flick over the last few frames
                // rather than the whole drag.
                if(Game.frameCount % 3 == 0) {
                    this.touchY = Game.pointerY;
                    this.touchFrame = this.frameCount;
                }

                scrollTarget = this.scrollBase + dragOffset;
                this.flick = 0;
                if(scrollTarget < 0 || scrollTarget > maxScroll) {
                    // Beyond either bound the drag moves at half rate: from scrollBase 0 an offset
                    // of -40 gives -20.
                    scrollTarget = this.scrollBase + dragOffset / 2;
                }

                scrollPos = scrollTarget;
            }

            if(Game.pointerReleased) {
                this.dragging = false;
                elapsed = this.frameCount - this.touchFrame;
                // A flick needs over 40 pixels within 10 frames of the last sample while in range;
                // 80 pixels over 4 frames gives 80/4*10 = 200.
                if(MathUtil.abs(this.touchY - Game.pointerY) > 40 && elapsed < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
                    this.flick = (this.touchY - Game.pointerY) / elapsed * 10;
                }

                this.touchFrame = -1;
                if(Math.abs(dragOffset) < 10) {
                    scrollTarget = this.scrollBase + dragOffset;
                }
            }
        }

        //Handle key scrolling
        if(Game.keyDown[2]) {
            scrollTarget -= 14;
            keyScrolled = true;
        } else if(Game.keyDown[8]) {
            keyScrolled = true;
            scrollTarget += 14;
        }

        if(keyScrolled) {
            //Clamp
            if(scrollTarget < 0) {
                scrollTarget = 0;
            }

            if(scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }

        //Handle flick
        if(this.flick != 0) {
            // Past a bound the flick loses a quarter per frame and moves only flick/20; overscroll
            // is capped at half the box height, where the flick stops and the target returns to
            // the bound.
            if(scrollPos < 0 || scrollPos > maxScroll) {
                this.flick -= this.flick / 4;
                scrollPos += this.flick / 20;
                if(this.flick / 10 <= 1) {
                    this.flick = 0;
                }
            }

            if(scrollPos < 0) {
                if(scrollPos < -this.boxHeight / 2) {
                    scrollPos = -this.boxHeight / 2;
                    scrollTarget = 0;
                    this.flick = 0;
                }
            } else if(scrollPos > maxScroll) {
                if(scrollPos > maxScroll + this.boxHeight / 2) {
                    scrollPos = maxScroll + this.boxHeight / 2;
                    scrollTarget = maxScroll;
                    this.flick = 0;
                }
            } else {
                // In range a flick of 200 moves 20 pixels, then decays by a tenth to 180, stopping
                // once below 10.
                scrollPos += this.flick / 10;
            }

            scrollTarget = scrollPos;
            this.flick -= this.flick / 10;
            if(this.flick / 10 == 0) {
                this.flick = 0;
            }
        } else if(scrollPos < 0) {
            scrollTarget = 0;
        } else if(scrollPos > maxScroll) {
            scrollTarget = maxScroll;
        }

        //Apply scroll spring
        if(scrollPos != scrollTarget) {
            scrollForce = scrollTarget - scrollPos << 2;
            scrollVelocity += scrollForce;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

        super.handleInput();
    }

    public final void paint(Graphics g) {
        Game.drawBackground(g);
        Game.skin.drawBox(g, this.boxX, this.boxY, this.boxHeight, this.boxWidth, 0, 0, ScrollList.colors[0], this.titleWidth, ScrollList.rowHeight, 1, 1, ScrollList.colors[2], ScrollList.colors[3], this.title);
        // The clip excludes the title row and a 4-pixel border; the translations map content
        // coordinates to the inner origin shifted up by scrollPos.
        g.setClip(this.boxX + 4, this.boxY + ScrollList.rowHeight + 4 * Scale.factor, this.boxWidth - 8, this.boxHeight - ScrollList.rowHeight - 8 * Scale.factor);
        g.translate(this.boxX + this.indent, this.boxY + ScrollList.rowHeight);
        g.translate(0, -scrollPos);
        g.setColor(0);

        int value;
        for(int index = 0; index < this.lines.size(); ++index) {
            ScrollText line;
            if((line = (ScrollText)this.lines.elementAt(index)).posY > scrollPos - 10 && line.posY < scrollPos + this.boxHeight) {
                // A divider needs at least two hex digits to pass the length test and is filled
                // one pixel high with that value as colour.
                if(line.text.length() > 2 && line.text.substring(0, 1).equals("¶")) {
                    value = Integer.parseInt(line.text.substring(1, line.text.length()), 16);
                    ScrollList.fillBox(line.posX, line.posY, Game.screenWidth - (line.posX << 1), 1, value, g);
                } else {
                    value = line.posX;
                    // With boxWidth 200, state 2 adds 89 and state 1 adds 180; state is also
                    // passed as the anchor.
                    if(line.state == 2) {
                        value += (this.boxWidth - 30) / 2 + 4;
                    } else if(line.state == 1) {
                        value += this.boxWidth - 30 + 10;
                    }

                    if(line.text.length() > 2 && line.text.substring(0, 1).equals("Ę")) {
                        Game.textRenderer.drawString(g, line.text.substring(1, line.text.length()), value, line.posY, line.state);
                    } else {
                        Game.font.drawString(g, line.text, value, line.posY, line.state);
                    }
                }
            }
        }

        Bounds bounds;
        for(int index = 0; index < this.images.size(); ++index) {
            // x is column times half the width inside the indents: boxWidth 200 and indent 9 give
            // 0, 91 or 182; bounds.width is passed as the anchor.
            if((bounds = (Bounds)this.images.elementAt(index)).top + bounds.state > scrollPos && bounds.top < scrollPos + this.boxHeight) {
                g.drawImage((Image)this.imageTable.get(new StringBuffer(String.valueOf(bounds.height)).toString()), bounds.left * ((this.boxWidth - (this.indent << 1)) / 2), bounds.top, bounds.width);
            }
        }

        super.paint(g);
    }
}
