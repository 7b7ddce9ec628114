/*
 * Defines a game screen: setup on entry, a state step, and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    void onEnter();

    void update();

    void draw(Graphics g);
}
