/*
 * Starts the pendulum program through its own main, as a user would, then checks the window
 * layout, dragging the bob with the mouse, the swing after release, the curve drawing and the
 * settings form. Each test gets a fresh window from ouvre and ferme disposes of it. Waits use
 * attend polling rather than fixed sleeps, and mouse or button events go through invokeAndWait, so
 * each handler has finished before the asserts read the fields.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// les taches du pendule, lance par son main comme l'utilisateur
public class penduleTest {
   JFrame f;
   pendule p;

   @Before public void ouvre() throws Exception {
     pendule.main(new String[0]);
     Frame[] fs = Frame.getFrames();
     // The window opened by main is taken to be the last frame returned by Frame.getFrames().
     f = (JFrame) fs[fs.length-1];
     p = (pendule) f.getContentPane().getComponent(0);
     // Positions are read only once the drawing has set a nonzero Y.
     attend(() -> p.d.Y != 0);
   }

   @After public void ferme() { f.dispose(); }

   // attente (machine chargee) sans pause fixe
   static void attend(BooleanSupplier c) throws InterruptedException {
     // Polls every 2 ms and fails the test once 60 seconds have passed.
     long fin = System.currentTimeMillis() + 60000;
     while (!c.getAsBoolean()) {
       assertTrue("delai depasse", System.currentTimeMillis() < fin);
       Thread.sleep(2);
     }
   }

   // quelques tours du thread : la courbe avance
   void tours() throws InterruptedException {
     int t = p.c.T;
     // The absolute difference is used because T can wrap back to the left, as the courbe test
     // shows.
     attend(() -> Math.abs(p.c.T - t) > 2);
   }

   void souris(int id, int x, int y) throws Exception {
     EventQueue.invokeAndWait(() -> p.d.dispatchEvent(new MouseEvent(p.d, id, 0, 0, x, y, 1, false)));
   }

   @Test public void demarrage() {
     assertEquals("Mouvement du pendule", f.getTitle());
     BorderLayout b = (BorderLayout) p.getLayout();
     assertSame(p.cmd, b.getLayoutComponent(BorderLayout.NORTH));
     assertSame(p.d, b.getLayoutComponent(BorderLayout.CENTER));
     assertSame(p.c, b.getLayoutComponent(BorderLayout.SOUTH));
     assertEquals(p.d.X0, p.d.X);
     // At rest the bob hangs 200 pixels straight below the pivot, with angle 0.
     assertEquals(p.d.Y0 + 200, p.d.Y);
   }

   @Test public void deplacement() throws Exception {
     int x0 = p.d.X0, y0 = p.d.Y0;
     // loin de la boule : rien ne bouge
     souris(MouseEvent.MOUSE_PRESSED, x0 + 30, y0 + 200);
     souris(MouseEvent.MOUSE_DRAGGED, x0 + 100, y0 + 100);
     assertFalse(p.d.deplace);
     assertEquals(0, p.cmd.a, 0);

     souris(MouseEvent.MOUSE_PRESSED, x0 + 15, y0 + 215);
     p.cmd.ap = 1;
     souris(MouseEvent.MOUSE_DRAGGED, x0 + 100, y0 + 100);
     // The drag offset from the pivot is (100, 100), which gives π/4, measured from straight down
     // and positive to the right; ap is reset to 0.
     assertEquals(Math.PI/4, p.cmd.a, 1e-9);
     assertEquals(0, p.cmd.ap, 0);
     tours();
     // While the bob is held, the running thread leaves the angle unchanged.
     assertEquals(Math.PI/4, p.cmd.a, 1e-9);
     souris(MouseEvent.MOUSE_DRAGGED, x0 - 50, y0);
     assertEquals(-Math.PI/2, p.cmd.a, 1e-9);
     souris(MouseEvent.MOUSE_DRAGGED, x0 + 100, y0 - 100);
     // An offset of (100, -100) is above the pivot, so the angle is 3π/4.
     assertEquals(3*Math.PI/4, p.cmd.a, 1e-9);

     souris(MouseEvent.MOUSE_RELEASED, x0 + 100, y0 - 100);
     assertFalse(p.d.deplace);
     attend(() -> p.cmd.a < 3*Math.PI/4);
   }

   @Test public void oscillation() throws Exception {
     p.cmd.tempo = 1;
     int x0 = p.d.X0, y0 = p.d.Y0;
     souris(MouseEvent.MOUSE_PRESSED, x0, y0 + 200);
     souris(MouseEvent.MOUSE_DRAGGED, x0 - 100, y0 - 100);
     // 5pi/4 ramene a -3pi/4 par le dessin
     attend(() -> Math.abs(p.cmd.a + 3*Math.PI/4) < 1e-9);
     souris(MouseEvent.MOUSE_RELEASED, x0 - 100, y0 - 100);
     // After release the bob swings through to the other side, beyond 0.5.
     attend(() -> p.cmd.a > 0.5);
     attend(() -> Math.abs(p.cmd.a) < 0.01 && Math.abs(p.cmd.ap) < 0.01);
   }

   @Test public void courbe() throws Exception {
     int x0 = p.d.X0, y0 = p.d.Y0;
     souris(MouseEvent.MOUSE_PRESSED, x0, y0 + 200);
     souris(MouseEvent.MOUSE_DRAGGED, x0 + 100, y0 + 100);
     EventQueue.invokeAndWait(() -> {
       BufferedImage im = new BufferedImage(p.c.getWidth(), p.c.getHeight(), BufferedImage.TYPE_INT_RGB);
       Graphics g = im.getGraphics();
       int n = 0;
       // jusqu'au bord droit puis retour a gauche
       do { p.c.paint(g); } while (p.c.T != 1 && n++ <= p.c.XMAX);
       assertEquals(1, p.c.T);
       p.c.paint(g); p.c.paint(g);
       // The row for angle π/4 is Y0 - YMAX/4, since π maps to YMAX pixels above Y0.
       int y = p.c.Y0 - (int)(Math.PI/4*p.c.YMAX/Math.PI);
       assertEquals(Color.red.getRGB(), im.getRGB(p.c.XMAX/2, p.c.YMAX/2));
       assertEquals(Color.red.getRGB(), im.getRGB(2, y));
       assertEquals(Color.lightGray.getRGB(), im.getRGB(3, y));
     });
   }

   @Test public void reglages() throws Exception {
     p.cmd.tfamort.setText("-0.5");
     p.cmd.tl.setText("2");
     p.cmd.tfdt.setText("x");
     p.cmd.ttempo.setText("20");
     EventQueue.invokeAndWait(() -> p.cmd.ok.dispatchEvent(new ActionEvent(p.cmd.ok, ActionEvent.ACTION_PERFORMED, "Ok")));
     // The negative value is stored as its absolute value, 0.5, and the unreadable "x" falls back
     // to 0.014.
     assertEquals("0.5", p.cmd.tfamort.getText());
     assertEquals("2.0", p.cmd.tl.getText());
     assertEquals("0.014", p.cmd.tfdt.getText());
     assertEquals("20", p.cmd.ttempo.getText());
     assertEquals(0.014, p.cmd.dt, 0);
     assertEquals(20, p.cmd.tempo);
     assertEquals(9.81/2, p.cmd.gsl, 1e-12);
     // With length 2, gsl is 9.81 / 2 and amortsl is 0.5 / 2 = 0.25.
     assertEquals(0.25, p.cmd.amortsl, 1e-12);
     // Length 2 puts the bob 400 pixels below the pivot, 200 pixels per unit of length.
     attend(() -> p.d.Y == p.d.Y0 + 400);
   }
}
