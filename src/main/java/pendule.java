/*
 * Simulates a damped pendulum in a window: a control panel at the top holds the parameters, a
 * canvas in the middle draws the rod and bob and lets the user drag the bob, and a strip at the
 * bottom plots the angle over time. The constructor starts a thread that loops forever, repainting
 * both canvases and, unless a drag is under way, advancing the angle by one time step. All parts
 * share state through the one commandes object, mainly angle a and angular speed ap, so its
 * derived values must stay in step with l and amort.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

/*
      Pendule

      Une boule (bleue) suspendue à une tige (verte)
      Si on clique sur l'image et qu'on déplace la
      boule, le pendule se déplace également.
      Une fois la boule installée, le pendule oscille
      jusqu'à l'équilibre.

      En-bas, est représenté l'angle du pendule en
      fonction du temps :-)
 */

// JPanel avec un layout manager
public class pendule extends JPanel implements Runnable {
	static final long serialVersionUID = 210203;


   // commandes
   commandes cmd;

   protected class commandes extends Panel implements ActionListener

   { static final long serialVersionUID = 210203;
     /**
      * a is the angle in radians, with 0 meaning the bob hangs straight down; ap and as are its
      * speed and acceleration; gsl and amortsl cache 9.81/l and amort/l for the stepping loop.
      */
     double amort, as, ap, a, gsl, dt, amortsl, l;
     /**
      * Pause in milliseconds between two simulation steps.
      */
     int tempo;
     TextField tfdt,tl,tfamort, ttempo;
     Button ok;


     private void ajoutlbl (String i) {
       Label  j;
       j=new Label(i); add (j);
       j.setBackground ( Color.lightGray);
     }


     private TextField ajouttf (String i) {
       TextField j;
       j=new TextField(i,5); add(j);
       return j;
     }


     public commandes () {
       setBackground(Color.lightGray);

       ajoutlbl("amort. =");
       tfamort=ajouttf("0.2"); amort=0.2;

       ajoutlbl("l = ");
       tl=ajouttf("1.0"); l=1;

       ajoutlbl("dt = ");
       tfdt=ajouttf("0.014"); dt=0.014;

       ajoutlbl("tempo = ");
       ttempo=ajouttf("10");

       ok=new Button("Ok");
       ok.addActionListener(this);
       add(ok);

       tempo = 10;
       gsl = 9.81/l;
       amortsl = amort/l;

     }


     /**
      * Returns the parsed text, or the fallback d when it is not a number, so "abc" keeps the
      * previous value.
      */
     private double sd (String s, double d) {
         try { d=Double.parseDouble(s); } catch (NumberFormatException e) { ; }
         return d;
       }

     private int si (String s, int d) {
         try { d=Integer.parseInt(s); } catch (NumberFormatException e) { ; }
         return d;
       }


     /**
      * Rereads every field, keeps old values for bad input, forces them positive with abs and
      * writes the normalized text back.
      */
     public void actionPerformed(ActionEvent e) {
       if ( e.getSource() == ok) {
         l = Math.abs ( sd (tl.getText(),l));
         tl.setText(Double.toString(l));      // dire au TextField quoi afficher

         amort = Math.abs ( sd (tfamort.getText(),amort));
         tfamort.setText(Double.toString(amort));

         // Must follow the updates of l and amort, otherwise the loop keeps using the old ratios.
         amortsl = amort/l;   gsl = 9.81/l;

         dt = Math.abs ( sd(tfdt.getText(),dt) );
         tfdt.setText(Double.toString(dt));

         tempo = Math.abs(si(ttempo.getText(),tempo));
         ttempo.setText(Integer.toString(tempo));

         // adaptation de la longueur du fil si on change l !
         d.L = (int)(l*200); }
     }
   } // fin de commandes





   dessin d;
   courbe c;
   Thread trace;

   int w,h;
   public pendule (int ww, int hh) {
      super();
	    w = ww; h= hh;
      setFont(new Font("Arial", Font.PLAIN, 10));
      setLayout (new BorderLayout());

      // les commandes (haut)
      cmd=new commandes();


      d=new dessin(cmd);

	    if ( ww == 0 || hh == 0 ) {ww=getSize().width; hh = getSize().height;}
      c=new courbe(cmd,ww,hh);

      add(cmd,BorderLayout.NORTH);
      add(d,BorderLayout.CENTER);
      add(c,BorderLayout.SOUTH);

      // on peut lancer le traitement du thread
      trace=new Thread(this); trace.start();

  }

  // le run si on veut que le pendule oscille
  public void run() {
    while (true) {
      d.repaint();
      c.repaint();
      if (!d.deplace) {
	       // Velocity is updated first and the angle uses the new velocity; from a=0.5, ap=0, l=1,
	       // dt=0.014: as=-4.703, ap=-0.0658, a=0.49908.
	       cmd.as = - cmd.gsl*Math.sin(cmd.a)-cmd.amortsl*cmd.ap;
         cmd.ap = cmd.ap + cmd.as*cmd.dt;
         cmd.a = cmd.a + cmd.ap*cmd.dt;
      }
      try {Thread.sleep(cmd.tempo);} catch(InterruptedException e){;}
    }
  }

  // la classe des fonctionnalites du dessin
  protected class dessin extends Canvas implements MouseListener, MouseMotionListener

   { static final long serialVersionUID = 210203;
     commandes cmd;
     /**
      * img is the off-screen buffer; deplace is true while the bob is dragged and freezes the
      * simulation.
      */
     Image img; Graphics g; boolean deplace;
     /**
      * X0,Y0 is the pivot, L the rod length in pixels (200 per unit of l) and X,Y the bob centre
      * from the last paint.
      */
     int XMAX, YMAX, X0, Y0, L, X, Y;



     public dessin (commandes lescmd) {
       super();
       cmd = lescmd;
       addMouseMotionListener(this);
       addMouseListener(this);
     }

     /**
      * Skips the default clearing since paint redraws the whole buffer, which avoids flicker.
      */
     public void update(Graphics g) {paint(g);}


     public void paint(Graphics g2) {
     // Rebuilds the buffer on first paint or after a resize.
     if ( img == null || YMAX != getSize().height - 1 || XMAX != getSize().width - 1 )
		{
      img=createImage((getSize()).width,(getSize()).height); g=img.getGraphics();
      YMAX = getSize().height - 1; XMAX = getSize().width - 1 ;
      X0 = XMAX/2; Y0 = 10;
      L = (int)(cmd.l*200);
      X = (int)(L*Math.sin(cmd.a) + X0);
      Y = (int)(L*Math.cos(cmd.a) + Y0);
	}
         g.setColor(Color.white);
         g.fillRect(0,0,XMAX,YMAX);

	 // Wraps the shared angle back into [-π, π], one turn per paint.
	 if (cmd.a > Math.PI) cmd.a = cmd.a - 2*Math.PI;
       	 if (cmd.a < -Math.PI) cmd.a = cmd.a + 2*Math.PI;
         X = (int)(Math.sin(cmd.a)*L  + X0);
         Y = (int)(Math.cos(cmd.a)*L  + Y0);
         g.setColor(Color.blue);
         g.fillRect(X0-2,Y0-2,5,5);
         g.drawOval(X-10,Y-10,20,20);
         g.setColor(Color.green);
	       g.drawLine(X0,Y0,X,Y);
         g.setColor(Color.black); g.drawRect(0,0,XMAX,YMAX);
         g2.drawImage(img,0,0,this);
     }

     public void mouseClicked (MouseEvent e) { ; }

     public void mouseEntered (MouseEvent e) { ; }

     public void mouseExited (MouseEvent e) { ; }

     public void mousePressed (MouseEvent e)
       {
         e.consume();
         // A drag starts only when the press falls within 20 pixels of the bob centre.
         deplace = e.getX() >= X-20
                && e.getX() <= X+20
                && e.getY() >= Y-20
                && e.getY() <= Y+20;
       }

     public void mouseDragged (MouseEvent e)
       {
         e.consume();
         if (deplace)
           {
             if (e.getY() != Y0)
               {
                 // Angle from the pivot is atan(dx/dy); a mouse 100 right and 100 below gives π/4.
                 cmd.a = e.getX() - X0;
                 cmd.a /= e.getY() - Y0;
                 cmd.a = Math.atan(cmd.a);
               }
             else
               {
                 // Mouse level with the pivot would divide by zero, so the angle is set to ±π/2
                 // directly.
                 cmd.a = Math.PI/2;
                 if (e.getX() < X0) cmd.a = -cmd.a;
               }
             // Above the pivot atan gives the opposite ray; 100 right and 100 above gives -π/4 + π
             // = 3π/4.
             if (e.getY() < Y0) cmd.a += Math.PI;
             // The bob is released from rest.
             cmd.ap = 0;
           }
       }

     public void mouseMoved  (MouseEvent e) {};

     public void mouseReleased(MouseEvent e)
       { e.consume();
         deplace = false ;
         // Recomputes the bob position from the final angle so the next press is tested against
         // it.
         L = (int)(cmd.l*200);
         X = (int)(L*Math.sin(cmd.a) + X0);
         Y = (int)(L*Math.cos(cmd.a) + Y0);
       }
   } // fin de dessin



   // la classe pour la courbe qui represente l'angle en fonction de t
   protected class courbe extends Canvas

  { static final long serialVersionUID = 210203;
    commandes cmd;
    /**
     * T is the next column to plot, -1 forcing setup on the first paint; Y0 is the zero-angle
     * line.
     */
    int XMAX, YMAX, Y0, T;

    public courbe (commandes lescmd, int w, int h) {
       super();
       cmd = lescmd;
       // The strip is a third of the given height, 500x166 for the default window.
       setSize(w,h/3);
       T=-1;
       repaint();
    }

    public void update(Graphics g) {paint(g);}

    /**
     * Each call plots one pixel at column T and advances it, at height Y0 - a*YMAX/π, so a=π/2
     * reaches the top edge and wider swings fall outside.
     */
    public void paint(Graphics g) {
      if (T==-1||XMAX!=getSize().width-1||YMAX !=getSize().height-1)
    	{
        XMAX=getSize().width-1; YMAX=getSize().height-1; T=XMAX; Y0=YMAX/2; }
        // Once T reaches the right edge the strip is cleared and plotting restarts at column 0.
        if (T == XMAX) {
        T=0; g.setColor(Color.lightGray); g.fillRect(0,0,XMAX, YMAX);
        // on trace une ligne rouge qui represente l'axe T
        g.setColor ( Color.red);
      	g.drawLine (0,Y0,XMAX,Y0); }


      // on trace le point (T, angle) ;
      g.fillRect(T++,Y0-(int)(cmd.a*YMAX/Math.PI),1,1);             }
      // la courbe est une sinusoide amortie : on trace le point T et Y0 - angle*YMAX/PI

 } // fin de courbe





  public static void main (String[] args)
  {
    // The same size goes to the pendulum panel, which derives the plot strip height from it.
    int w = 500; int h = 500;
    pendule  lpendule = new pendule  (w,h);
    JFrame frame = new JFrame ("Mouvement du pendule");
       frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       frame.add(lpendule);
       frame.setSize(w,h);
      frame.setVisible(true);

}


} // fin de la classe pendule
