// Stand-in of MITE's GuiButton.
package net.minecraft;

public class GuiButton extends Gui {
    protected int width;
    protected int height;
    public int xPosition;
    public int yPosition;
    public String displayString;
    public int id;
    public boolean enabled = true;

    public GuiButton(int id, int x, int y, int width, int height, String displayString) {
        this.id = id;
        this.xPosition = x;
        this.yPosition = y;
        this.width = width;
        this.height = height;
        this.displayString = displayString;
    }

    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY) {
        // Only enabled is checked here, while Minecraft's button must also be visible to take a
        // click.
        return enabled && mouseX >= xPosition && mouseY >= yPosition
                && mouseX < xPosition + width && mouseY < yPosition + height;
    }
}
