/*
 * Draws digit strings from one font sheet. init loads the sheet and builds the single shared
 * instance with 8x10 cells, and setGraphics must supply the target before drawText will draw
 * anything. carryDigits treats a char array of ASCII digits as a decimal counter, which callers
 * can increment or decrement by one character and then normalize. drawText saves the clip, draws
 * one cell per character, and restores the clip.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility for drawing numeric characters from an image asset.
 */
public class DigitFont {

    static Image fontImage;
    static DigitFont instance;
    /**
     * The target for drawText; while it is null, drawText only prints a message.
     */
    static Graphics graphics;
    String digits;
    int charWidth;
    int charHeight;
    int spacing;
    int offsetX;
    int offsetY;
    int savedClipX;
    int savedClipY;
    int savedClipWidth;
    int savedClipHeight;

    /**
     * @return the charWidth
     */
    public int getCharWidth() {
        return charWidth;
    }

    /**
     * @return the charHeight
     */
    public int getCharHeight() {
        return charHeight;
    }

    /**
     * @param g the Graphics to set
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * If the sheet fails to load, a message is printed and the instance is still created with
     * fontImage left null.
     */
    public static void init() {
        try {
            fontImage = Image.createImage("/font.png");
        } catch (IOException e) {
            System.out.println("load font1 error.");
        }

        instance = new DigitFont();

        // Each character's position in this string picks its cell in the sheet, so '-' from a
        // negative number uses cell 10.
        instance.digits = "0123456789-";
        instance.charWidth = 8;
        instance.charHeight = 10;
        instance.spacing = 1;
        instance.offsetX = 0;
        instance.offsetY = 0;
    }

    /**
     * Shows the 7x7 area of the sheet that starts at (60, 19) at position (x, y), through the
     * Graphics passed in.
     */
    public void drawDigit(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 7);
        g.drawImage(fontImage, x - 60, y - 19,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Digits run from '0' (48) to '9' (57). A single right-to-left pass carries into the next
     * digit to the left, so a cascade settles in one pass: "0099" with its last digit incremented
     * becomes "0100".
     */
    public static void carryDigits(char[] digits, boolean force) {
        boolean allOk;
        do {
            for (int idx = digits.length - 1; idx > 0; idx--) {
                if (digits[idx] > 57) {
                    digits[idx] -= 10;
                    digits[idx - 1]++;
                } else if (digits[idx] < 48) {
                    // Borrows from the next digit to the left when any digit to the left is above
                    // '0', so a '0' passes the borrow on: "0100" decremented becomes "0099".
                    // Otherwise the digit is set to '0', so the counter never goes below zero.
                    int left = idx - 1;
                    while (left > 0 && digits[left] == 48) left--;
                    if (digits[left] > 48) {
                        digits[idx - 1]--;
                        digits[idx] += 10;
                    } else {
                        digits[idx] = 48;
                    }
                }
            }

            // An overflow in the first digit sets every digit to '9', so a four-digit counter
            // stops at "9999".
            if (digits[0] > 57) {
                for (int idx = 0; idx < digits.length; idx++) {
                    digits[idx] = 57;
                }
            }

            allOk = true;

            for (int idx = 0; idx < digits.length; idx++) {
                if (digits[idx] > 57) {
                    allOk = false;
                }
                break;
            }
        } while (!allOk & force);
    }

    /**
     * Runs a single carry pass, because force is false.
     */
    public static void normalizeDigits(char[] digits) {
        carryDigits(digits, false);
    }

    public void drawTextAt(char[] value, int x, int y) {
        drawText(value, x, y, false, false);
    }

    /**
     * Normalization runs only when normalized is false. With skipZeros set, leading '0' characters
     * are left out until the first other character.
     */
    public void drawText(char[] value, int x, int y, boolean skipZeros, boolean normalized) {
        if (graphics != null) {
            if (!normalized) {
                normalizeDigits(value);
            }

            savedClipX = graphics.getClipX();
            savedClipY = graphics.getClipY();
            savedClipWidth = graphics.getClipWidth();
            savedClipHeight = graphics.getClipHeight();

            for (int idx = 0; idx < value.length; idx++) {
                if (value[idx] == '0' && skipZeros) {
                    continue;
                } else {
                    skipZeros = false;
                }
                graphics.setClip(x, y, charWidth, charHeight);
                graphics.drawImage(fontImage,
                        x - offsetX - digits.indexOf(value[idx]) * charWidth,
                        y - offsetY, Graphics.TOP | Graphics.LEFT);
                // The position advances down the y axis, so the characters stack vertically, 11
                // pixels apart.
                y += charHeight + spacing;
            }

            graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            return;
        }
        System.out.println("graphics is null.");
    }

    /**
     * Converts the number to decimal characters; a negative number draws '-' first.
     */
    public void drawNumber(int number, int x, int y) {
        drawText(String.valueOf(number).toCharArray(), x, y, false, false);
    }
}
