/*
 * A layout item that paints like its parent class, but with the small bold system font chosen in
 * its constructor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontLabel extends LayoutItem
{
 public FontLabel( final Group parent )
 {
  super( parent );
  this.font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
 }

 public final void paint( final Graphics g )
 {
  super.paint( g );
 }
}
