package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ChordIcons 
{
    double ratio = 0.0;
    
    private PositionPreferenceEditor renderer;
    
    private boolean ready = false;
    
    /**
     * ratio is the product of the scale and chord weighted distance sums at the given frame, each
     * using its own weight from ComparisonKey. findMatch and matchesAt run after that, and their
     * results are not stored.
     */
    public ChordIcons(ComparisonKey a, ComparisonKey b, int frame)
    {   
        ratio
        = a.scale.weightedDistanceSum(b.scale, frame, ComparisonKey.rootWeight)
         * a.chord.weightedDistanceSum(b.chord, frame, ComparisonKey.chordWeight);
        a.findMatch(b, frame);
        a.matchesAt(b, frame);
    }
    
    
    protected final double getRatio()
    {
        return ratio;
    }
    
    
    /**
     * The ratio is first fitted to width 4 by DebugUtil.fitToWidth. When both sides share an index
     * and frame is 0, only "Same scaleChord" follows. Otherwise A and B are described on two
     * lines, with B described against a PitchClass built from frame.
     */
    private static String describeLink(ComparisonKey a, ComparisonKey b, int frame, double ratio)
    {
        String res=DebugUtil.fitToWidth(Double.toString(ratio), 4) +
        ((a.index == b.index && frame == 0)
                ? 
                        " Same scaleChord" 
                        :
                            " A: " +
                                     a.describeRccs(new PitchClass()) 
                + "\n" +
                "     B: " +
                       b.describeRccs(new PitchClass(frame)) 
        );
        
        return res;
    }    
    
    private static void printPower()
    {
        DebugUtil.log("pow: ");
        // Math.pow(0, 0) is 1.0 in Java.
        DebugUtil.log("pow: " + Math.pow(0, 0));
    }
 
    public ChordIcons()
    {}

    /**
     * This method creates a chord icon of the given size.
     * 
     * @param _size is the width and height of the square icon
     * @return the icon
     */

    public static BufferedImage createChordIcon(int _size)
    {
        // _size must be positive, because BufferedImage rejects a zero or negative width or height
        // with IllegalArgumentException. The ARGB image starts fully transparent, so everything
        // outside the disc stays see-through.
        int l_size = _size;
        
        // create the empty fan image
        
            // create the image with the alpha channel (ARGB)
        BufferedImage l_icon = new BufferedImage(l_size, l_size, BufferedImage.TYPE_INT_ARGB);
        
            // paint it
        Graphics2D l_g2d = (Graphics2D) l_icon.getGraphics().create();
            // antialias
        l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        
        // fill in the fan
        
        l_g2d.setColor(Color.BLUE);
        // The highlight below is painted through a separate copy of the graphics, so its clip and
        // gradient paint do not carry over to the strokes later drawn on l_g2d. The clip uses the
        // same ellipse as this disc, so the full-size gradient fill never spills past it.
        l_g2d.fillOval(0, 0, l_size - 1, l_size - 1);
        
            // put the gradient on the fan
        GradientPaint l_gradientPaint = new GradientPaint(0, 0, new Color(255, 255, 255, 200),
                                                          l_size, l_size, new Color(255, 255, 255, 0));
                                                          
            // work on a copy of the graphics
        Graphics2D l_g2d2 = (Graphics2D) l_g2d.create();
        
            // paint the gradient on the fan
        l_g2d2.setPaint(l_gradientPaint);
        
            // clip the fan painter
        l_g2d2.setClip(new Ellipse2D.Double(0, 0, l_size - 1, l_size - 1));
            
            // fill the clipped shape
        l_g2d2.fillOval(0, 0, l_size, l_size);
        
            // we no longer need the temporary graphics
        l_g2d2.dispose();
        
        
        // paint the double line
        
           // compute the line width
        float l_stroke = (float) (0.5 * Math.pow(l_size, 0.75));
        // Both widths grow with size^0.75, so they thicken more slowly than the icon. Example:
        // size 16 gives 16^0.75 = 8, a thick stroke of 4.0 and a thin one of about 2.24. The thick
        // translucent line is drawn first so the thin opaque line stays visible on top.
        float l_stroke2 = (float) (0.28f * Math.pow(l_size, 0.75));
        
            // prepare to create the path
        GeneralPath l_path = new GeneralPath();
        
            // create the path
        l_path.moveTo(0.2f * l_size, 0.8f * l_size);
        // The path draws an M inside a 20% margin: up the left side, down to the centre, up to the
        // top right, then down the right side. For size 16 the corner coordinates are 3.2 and
        // 12.8.
        l_path.lineTo(0.2f * l_size, 0.2f * l_size);
        l_path.lineTo(0.5f * l_size, 0.5f * l_size);
        l_path.lineTo(0.8f * l_size, 0.2f * l_size);
        l_path.lineTo(0.8f * l_size, 0.8f * l_size);
        
        
            // draw a thick translucent path
        l_g2d.setStroke(new BasicStroke(l_stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // set the color
        l_g2d.setColor(new Color(0, 0, 0, 196));
        
            // stroke the line
        l_g2d.draw(l_path);
        
            // draw a thin black path on top
        l_g2d.setStroke(new BasicStroke(l_stroke2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
            // set the color
        l_g2d.setColor(Color.BLACK);
        
            // stroke the outline
        l_g2d.draw(l_path);
        
            // we do not need the graphics anymore
        l_g2d.dispose();
        
            // return the image 
        return l_icon;
    }

    /**
     * This method creates a chord icon of the given size.
     * 
     * @param _size is the width and height of the square icon
     * @return the icon
     */

    public static BufferedImage createAltIcon(int _size)
    {
        // Draws the same image as createChordIcon, so any change to one has to be repeated in the
        // other for them to match.
        int l_size = _size;
        
        // create the empty fan image
        
            // create the image with the alpha channel (ARGB)
        BufferedImage l_icon = new BufferedImage(l_size, l_size, BufferedImage.TYPE_INT_ARGB);
        
            // paint it
        Graphics2D l_g2d = (Graphics2D) l_icon.getGraphics().create();
            // antialias
        l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // fill in the fan
        
        l_g2d.setColor(Color.BLUE);
        l_g2d.fillOval(0, 0, l_size - 1, l_size - 1);
        
            // put the gradient on the fan
        GradientPaint l_gradientPaint = new GradientPaint(0, 0, new Color(255, 255, 255, 200),
                                                          l_size, l_size, new Color(255, 255, 255, 0));
        
            // work on a copy of the graphics
        Graphics2D l_g2d2 = (Graphics2D) l_g2d.create();
        
            // paint the gradient on the fan
        l_g2d2.setPaint(l_gradientPaint);
        
            // clip the fan painter
        l_g2d2.setClip(new Ellipse2D.Double(0, 0, l_size - 1, l_size - 1));
            
            // fill the clipped shape
        l_g2d2.fillOval(0, 0, l_size, l_size);
        
            // we no longer need the temporary graphics
        l_g2d2.dispose();
        
        // paint the double line
        
           // compute the line width
        float l_stroke = (float) (0.5 * Math.pow(l_size, 0.75));
        float l_stroke2 = (float) (0.28f * Math.pow(l_size, 0.75));
        
            // prepare to create the path
        GeneralPath l_path = new GeneralPath();
        
            // create the path
        l_path.moveTo(0.2f * l_size, 0.8f * l_size);
        l_path.lineTo(0.2f * l_size, 0.2f * l_size);
        l_path.lineTo(0.5f * l_size, 0.5f * l_size);
        l_path.lineTo(0.8f * l_size, 0.2f * l_size);
        l_path.lineTo(0.8f * l_size, 0.8f * l_size);
               
            // draw a thick translucent path
        l_g2d.setStroke(new BasicStroke(l_stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // set the color
        l_g2d.setColor(new Color(0, 0, 0, 196));
        
            // stroke the line
        l_g2d.draw(l_path);
        
            // draw a thin black path on top
        l_g2d.setStroke(new BasicStroke(l_stroke2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
            // set the color
        l_g2d.setColor(Color.BLACK);
        
            // stroke the outline
        l_g2d.draw(l_path);
        
             // we do not need the graphics anymore
        l_g2d.dispose();
        
            // return the image 
        return l_icon;
    }
 
    /**
     * This method creates a chord icon of the given size.
     * 
     * @param _size is the width and height of the square icon
     * @return the icon
     */

    private static BufferedImage createPlainIcon(int _size)
    {
        // Draws the same image as createChordIcon and createAltIcon.
        int l_size = _size;
        
        // create the empty fan image
        
            // create the image with the alpha channel (ARGB)
        BufferedImage l_icon = new BufferedImage(l_size, l_size, BufferedImage.TYPE_INT_ARGB);
        
            // paint it
        Graphics2D l_g2d = (Graphics2D) l_icon.getGraphics().create();
            // antialias
        l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // fill in the fan
        
        l_g2d.setColor(Color.BLUE);
        l_g2d.fillOval(0, 0, l_size - 1, l_size - 1);
        
            // put the gradient on the fan
        GradientPaint l_gradientPaint = new GradientPaint(0, 0, new Color(255, 255, 255, 200),
                                                          l_size, l_size, new Color(255, 255, 255, 0));
        
            // work on a copy of the graphics
        Graphics2D l_g2d2 = (Graphics2D) l_g2d.create();
        
            // paint the gradient on the fan
        l_g2d2.setPaint(l_gradientPaint);
        
            // clip the fan painter
        l_g2d2.setClip(new Ellipse2D.Double(0, 0, l_size - 1, l_size - 1));
            
            // fill the clipped shape
        l_g2d2.fillOval(0, 0, l_size, l_size);
        
            // we no longer need the temporary graphics
        l_g2d2.dispose();
        
        // paint the double line
        
           // compute the line width
        float l_stroke = (float) (0.5 * Math.pow(l_size, 0.75));
        float l_stroke2 = (float) (0.28f * Math.pow(l_size, 0.75));
        
            // prepare to create the path
        GeneralPath l_path = new GeneralPath();
        
            // create the path
        l_path.moveTo(0.2f * l_size, 0.8f * l_size);
        l_path.lineTo(0.2f * l_size, 0.2f * l_size);
        l_path.lineTo(0.5f * l_size, 0.5f * l_size);
        l_path.lineTo(0.8f * l_size, 0.2f * l_size);
        l_path.lineTo(0.8f * l_size, 0.8f * l_size);
               
            // draw a thick translucent path
        l_g2d.setStroke(new BasicStroke(l_stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            // set the color
        l_g2d.setColor(new Color(0, 0, 0, 196));
        
            // stroke the line
        l_g2d.draw(l_path);
        
            // draw a thin black path on top
        l_g2d.setStroke(new BasicStroke(l_stroke2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
            // set the color
        l_g2d.setColor(Color.BLACK);
        
            // stroke the outline
        l_g2d.draw(l_path);
        
            // we do not need the graphics anymore
        l_g2d.dispose();
        
            // return the image 
        return l_icon;
    }
 
    /**
     * This method creates a chord icon of the given size as an ImageIcon.
     * 
     * @param _size is the width and height of this square image
     * @return the ImageIcon
     */

    public static ImageIcon makeIcon(int _size)
    {
        // create the image
        BufferedImage l_image = ChordIcons.createChordIcon(_size);
        
            // create an imageicon from the image
        ImageIcon l_imageIcon = new ImageIcon(l_image);
        
            // return the imageicon
        return l_imageIcon;
    }
}
