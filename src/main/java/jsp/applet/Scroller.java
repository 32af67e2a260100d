/*
 * Scrolls a comma-separated list of text lines vertically across the applet, like a credits roll.
 * init reads the applet parameters into fields, splits the text into NamesVector and sets the
 * starting offset current. A background thread in run moves current one pixel per tick and asks
 * for repaints. paint redraws every line into an offscreen image at positions derived from
 * current. The thread starts from start when AUTO is given, or from the first mouse click; later
 * clicks open LINK, and stop clears runner, which ends the loop.
 */
package jsp.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class Scroller extends Applet implements Runnable, MouseListener {
    /**
     * 0 scrolls upward from the bottom edge and 1 scrolls downward from above the top; any other
     * value matches no case in init or paint, so no lines are drawn.
     */
    int direction = 0;
    int delay = 50;
    int startDelay = 0;
    int spacing = 12;
    int XPos = 5;
    int maxLine = 0;
    int fontSize = 10;
    /**
     * Vertical pixel offset of the whole text block, written by the scrolling thread and read by
     * paint.
     */
    int current;
    int height;
    int width;
    Image offImage;
    Image bg;
    Graphics offGrfx;
    Font outFont;
    boolean customFont = true;
    Color background;
    Color fontColor;
    Thread runner;
    /**
     * Default text, split on commas; the leading <B> makes the first line bold.
     */
    String Names = "<B>Example Development Team,Alex Sample,Jordan Placeholder," +
            "Casey Demo,Morgan Testperson,Riley Fictional,Taylor Madeup," +
            "Jamie Example,Quinn Specimen,Avery Dummy,Robin Instance";
   StringTokenizer allNames;
   String fontName = "TimesRoman";
   boolean started = false;
   /**
    * Element 0 is always a single space, so the visible lines begin one spacing away from current.
    */
   Vector NamesVector = new Vector();
   String link = null;
   String auto = null;

   public void init() {

      background = new Color(Integer.parseInt("E7E7E7",16));
      this.setBackground(background);

      String names = this.getParameter("LINES");
      String bgColor = this.getParameter("BGCOLOR");
      String fColor = this.getParameter("FGCOLOR");
      String spaceBetween = this.getParameter("SPACING");
      String d = this.getParameter("DELAY");
      String sD = this.getParameter("STARTDELAY");
      String xP = this.getParameter("XPOS");
      String bgImage = this.getParameter("BACKGROUND");
      String font = this.getParameter("FONTNAME");
      String fSize = this.getParameter("FONTSIZE");
      String dir = this.getParameter("DIRECTION");
      String lk = this.getParameter("LINK");
      auto = this.getParameter("AUTO");

      if (!((lk == null) || (lk.equals("")))) 	{
         link = lk;
      }

      if (!((names == null) || (names.equals("")))) {
         Names = names;
      }

      // StringTokenizer treats consecutive commas as one delimiter, so ",," yields no empty line.
      allNames = new StringTokenizer(Names, ",");
      NamesVector.addElement(" ");
      while (allNames.hasMoreTokens()) {
         NamesVector.addElement(allNames.nextToken());
      }


      if (!((font == null) || (font.equals("")))) {
         fontName = font;
      }

      if (!((fSize == null) || (fSize.equals("")))) {
         // Integer.parseInt throws NumberFormatException on non-numeric text, which aborts init;
         // the same holds for the other numeric and hex parameters.
         fontSize = Integer.parseInt(fSize);
      }

      outFont = new Font(fontName,Font.PLAIN,fontSize);

      if (!((bgColor == null) || (bgColor.equals("")))) {
         // Colors are six-digit RGB hex without a prefix, e.g. "FF0000" gives red.
         background = new Color(Integer.parseInt(bgColor,16));
      } else {
         background = new Color(Integer.parseInt("FFFFFF",16));
      }  this.setBackground(background);

      if (!((fColor == null) || (fColor.equals("")))) {
         fontColor = new Color(Integer.parseInt(fColor,16));
      } else {
         fontColor = new Color(Integer.parseInt("000000",16));

      }  this.setForeground(fontColor);
      // Only null is checked here and for DELAY, STARTDELAY, XPOS and DIRECTION, so an empty value
      // is passed on as is.
      if (bgImage != null) {
         bg = getImage(this.getDocumentBase(), bgImage);
      }

      if (!((spaceBetween == null) || (spaceBetween.equals(""))))  {
         spacing = Integer.parseInt(spaceBetween);
      } else {
         // Without SPACING, lines are spaced at twice the font size, e.g. 10 gives 20 pixels.
         spacing = fontSize*2;
      }

      if (d != null) {
         delay = Integer.parseInt(d);
      }

      if (sD != null) {
         startDelay = Integer.parseInt(sD);
      }

      if (xP != null) {
         XPos = Integer.parseInt(xP);
      }

      // Size is captured once, so later resizing does not change the wrap points used in run.
      height = this.getSize().height;
      width = this.getSize().width;

      if (dir != null) {
         direction = Integer.parseInt(dir);
      }
    // Start at the bottom edge of the applet
      switch(direction) {
         // Entry 0 (the blank) sits on the bottom edge, so the first real line starts one spacing
         // below the visible area.
         case 0: current = height;
                 break;
    // Start above the top edge of the applet
         case 1: current = -((NamesVector.size())*(spacing));
                 break;
      }

      // Offscreen buffer used for double buffering; paint draws everything here and then copies it
      // to the screen in one call.
      offImage = createImage(this.getSize().width, this.getSize().height);
      offGrfx =   offImage.getGraphics();
      this.addMouseListener(this);

   }


   public void paint (Graphics g)
     {
        // set the background and font color

        offGrfx.setColor(background);
        offGrfx.fillRect(0,0,this.getSize().width,this.getSize().height);

        if (bg != null) {
           // The background image scrolls with the text, drawn one applet height above current.
           offGrfx.drawImage(bg,0,current-height,null);
        }

        offGrfx.setColor(fontColor);
        try {
           offGrfx.setFont(outFont);
        } catch (NullPointerException e) {

        }

      String outString = null;

      switch(direction) {

      // Scroll from Bottom to Up
       case 0:

                for (int n = 0; n < NamesVector.size(); n++) {
                  int fontStart = -1;
                  outString = (String)NamesVector.elementAt(n);
                 // Process the String to be written out
                 // We first check for special codes that perform special effects or
                 // tell the applet to do something special


                 if ((fontStart = outString.indexOf("<B>")) > -1) {
                     Font boldFont = new Font(fontName,Font.BOLD,fontSize);
                     // Removes the three characters of "<B>"; the bold font lasts only for this
                     // line because outFont is restored after drawing.
                     outString = outString.substring(0,fontStart) + outString.substring(fontStart+3);
                   try {
                      offGrfx.setFont(boldFont);
                   } catch (NullPointerException e) {
                   }

                 }

                 if ((fontStart = outString.indexOf("<#")) > -1) {
                    // Expects "<#" plus six hex digits and one closing character: "<#FF0000>Red"
                    // sets red from substring(2,8), and cutting nine characters leaves "Red".
                    offGrfx.setColor(new Color(Integer.parseInt(outString.substring(fontStart+2,fontStart+8),16)));
                    outString = outString.substring(0,fontStart) + outString.substring(fontStart+9);
                 }

                 FontMetrics fm = offGrfx.getFontMetrics();
                 Dimension fsize = this.getSize();
                 int sw = fm.stringWidth(outString);
                 // Centers horizontally, e.g. width 200 and text width 60 give x = 70; entry n
                 // lies n spacings below current.
                 offGrfx.drawString(outString,(fsize.width/2) - (sw/2),current+(n)*spacing);

                 // Color and font are reset after each line so tags affect only their own line.
                 offGrfx.setColor(fontColor);

                 try {
                   offGrfx.setFont(outFont);
                 } catch (NullPointerException e) {

                 }

               } // Next Name
            break;

      // Scroll from Top to Bottom
       case 1:

                for (int n = 0; n < NamesVector.size(); n++) {

                 int fontStart = -1;
                 outString = (String)NamesVector.elementAt(n);
                 // Process the String to be written out
                 // We first check for special codes that perform special effects or
                 // tell the applet to do something special


                 if ((fontStart = outString.indexOf("<B>")) > -1) {
                     Font boldFont = new Font(fontName,Font.BOLD,fontSize);
                     outString = outString.substring(0,fontStart) + outString.substring(fontStart+3);
                   try {
                      offGrfx.setFont(boldFont);
                   } catch (NullPointerException e) {
                   }

                 }

                 if ((fontStart = outString.indexOf("<#")) > -1) {
                    offGrfx.setColor(new Color(Integer.parseInt(outString.substring(fontStart+2,fontStart+8),16)));
                    outString = outString.substring(0,fontStart) + outString.substring(fontStart+9);
                 }

                 FontMetrics fm = offGrfx.getFontMetrics();
                 Dimension fsize = this.getSize();
                 int sw = fm.stringWidth(outString);
                 // Order is reversed: entry n sits at (size-n) spacings below current, e.g. with
                 // 12 entries × 20, entry 0 is at current+240 and entry 11 at current+20.
                 offGrfx.drawString(outString,(fsize.width/2) - (sw/2),current+(NamesVector.size()-n)*spacing);

                 offGrfx.setColor(fontColor);

                 try {
                   offGrfx.setFont(outFont);
                 } catch (NullPointerException e) {

                 }

               } // Next Name
            break;

      }
        g.drawImage(offImage,0,0,this);
     }

       /* Overriding update skips clearing the background before painting,
          since paint draws the whole offscreen image anyway.*/

       public void update(Graphics g) {
           paint(g);
       }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   /**
    * The first click starts scrolling if no thread runs; once a thread exists, clicks open LINK
    * instead.
    */
   public void mouseClicked(MouseEvent e) {
      if (runner == null) {
         runner = new Thread(this);
         runner.start();
         started = true;
         if (link != null) {
            // The hand cursor shows that the next click will follow the link.
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
         }
      } else {
         if (link != null) {
            try {
               URL linkURL = new URL(this.getDocumentBase(),link);
               // Resolves LINK against the page URL and opens it in a new window via the "_blank"
               // target.
               this.getAppletContext().showDocument(linkURL,"_blank");
            } catch (MalformedURLException f) {
               f.printStackTrace();
            }
         }
     }
   }

   /**
    * With AUTO set to any value, scrolling begins as soon as the applet starts, without a click.
    */
   public void start() {
      if (auto != null) {
         runner = new Thread(this);
         runner.start();
         started = true;
      }
   }

   public void run() {
      // Shows the starting position during the startDelay pause.
      this.repaint();
      try {
         Thread.sleep(startDelay);
      } catch (InterruptedException e) {

      }
      // Keep scrolling only while this thread is the applet's current runner
      while (runner == Thread.currentThread()) {
          this.repaint();
          // Change the current in the direction of travel
          // if we have to reset it to a new position
          // then do so that the scrolling never stands still
          if (direction == 0) {
             current--;
             // Wraps once the block's bottom passes the top edge, e.g. 12 entries × 20 = 240, so
             // when current drops below -240 it jumps back to height.
             if ((current+((NamesVector.size())*(spacing))) < 0) {
                current = height;
             }
          } else {
             current++;
             // Once the block's top passes the bottom edge, the block is placed fully above the
             // applet again.
             if (current > height) {
                current = -((NamesVector.size())*(spacing));
             }
          }

        try {
           Thread.sleep(delay);
        } catch (InterruptedException e) {/* just ignore*/}

      }
   }

   /**
    * Clearing runner makes the loop condition in run false, so the thread exits after its current
    * sleep; a later click starts a fresh thread because runner is null.
    */
   public void stop() {

      if (runner != null) {
         runner = null;
      }
   }

}
