import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.OvalRoi;
import ij.gui.Roi;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

/**
 * Create a star pattern, similar to an ISO star
 *  
 */
public class MTF_CreateStar implements PlugIn{
  
  /**
   * Star centre in pixel coordinates, set in run from w05.
   */
  double xc; // x center
  double yc; // y center
  double dw;  //distance between samples, reduction
  double dw05; // half distance between samples, reduction
  
  int w05=100; // half width
  double n=32;  // line pairs
  double A=10; // Amplitude
  /**
   * Half a line-pair period in angle, pi/n; with n=32 that is pi/32. setupDialog recomputes it
   * from the chosen n and adds phiOffset.
   */
  double phi0=2*Math.PI/n*0.5;  // start phase
  double phiOffset=0;         // additional phase offset
  int sub=10;     // subpixel sampling, average intensities subXsub
  boolean sinusStar=false;
  
  double borderPerc=0.02;
  
  @Override
  public void run(String arg) {
    if (!setupDialog()) return;
    int w = 2*w05+1;
    int h = 2*w05+1;
    int h2=(int)Math.floor(h*.2); // height of intensity bar
    // Pixel x spans [x, x+1), so w05+0.5 is the middle of the centre pixel; w05=100 gives 100.5 in
    // a 201-wide image.
    xc=w05+0.5; // image center x
    yc=w05+0.5; // image center y
    // Keeps the division for dw defined.
    if(sub<=0) sub=1;
    dw=1.0/sub;
    dw05=dw/2.0;
    
    // getStarIntens sums sub*sub samples into a float, so A is capped by that count.
    A=Math.min(A, Float.MAX_VALUE/(sub*sub));
    
    ImagePlus imp = IJ.createImage("Star", "32-bit", w, h+h2, 1);
    ImageProcessor ip = imp.getProcessor();
    float[] pixels = (float[])ip.getPixels();
    
    float min=Float.MAX_VALUE;
    float max=-Float.MAX_VALUE;
    double mean=0;
    int offset,x,y,idx;
    
    for(y=0;y<h;y++) {
      offset=y*w;
      for (x=0;x<w;x++) {
        idx=offset+x;
        pixels[idx]=getStarIntens(x, y);
        if(pixels[idx]>max) max=pixels[idx];
        if(pixels[idx]<min) min=pixels[idx];
        mean+=pixels[idx];
      }
    }
    
    // black roi outside star with 2% border
    
    mean/=w*h;
    
    // With w=201: border=4, border05=2.
    int border=(int)Math.floor(w*borderPerc);
    int border05=(int)Math.floor(border*0.5);
    
    // Order matters: the area outside the oval is filled bright first, then the outer frame of
    // border05 is blackened over it.
    ip.setColor(max);
    Roi roi=new OvalRoi(border+1,border+1,w-2*(border+1),h-2*(border+1));
    ip.fillOutside(roi);
    
    ip.setColor(0);
    roi=new Roi(border05,border05,w-2*border05,h-2*border05);
    ip.fillOutside(roi);
    
    
    // With w=201: dx=16, h2=40, dy=12, dx0=20, so the ten patches cover x 20..179.
    int dx=w/12; // width of intensities, leave some space before and after star
    dx=Math.min(dx, h2*2/3); // height of intensity line can be less
    int dy=(h2-dx)/2; // center in h2
    int dx0=(w-10*dx)/2; // center first patch
    
    // Nine steps so the tenth patch reaches max.
    double stepIntens=(max-min)/9.0;
    
    
    ip.setColor(max);
    roi=new Roi(0,h+1,w,h2);
    ip.fill(roi);
    
    ip.setColor(0);
    roi=new Roi(dx0-border05,h+dy-border05,10*dx+2*border05,dx+2*border05);
    ip.fill(roi);
    
    for(int i=0;i<10;i++) {
      ip.setColor(min+stepIntens*i);
      roi=new Roi(dx0+i*dx,h+dy, dx,dx);
      ip.fill(roi);
    }
    
    ip.resetMinAndMax();
    imp.show();
  }
  
  /**
   * Return star intensity with sub-pixel sampling
   * @param x 
   * @param y
   * @return float intensity summed with sub*sub samples per axis by pixel
   */
  float getStarIntens(int x, int y) {
    double intens=0;
    double y2;
    
    // Samples sit at cell centres of a sub x sub grid; sub=10 gives offsets 0.05 to 0.95.
    for(int dy=0;dy<sub;dy++) {
      y2=y+dy*dw+dw05;
      for(int dx=0;dx<sub;dx++) {
        if(sinusStar) 
          intens+=getIntensSinus(x+dx*dw+dw05, y2);
        else
          intens+=getIntensRect(x+dx*dw+dw05, y2);
      }
    }
    
    // Sum, not mean: the rect star yields 0..sub*sub per pixel.
    return (float)intens;
  }
  
  /**
   * Sub Pixel intensity for x,y (float)
   * @param x
   * @param y
   * @return double intensity sinus modulated
   */
  double getIntensSinus(double x, double y) {
    double phi=Math.atan2(y-yc,x-xc);
    // Varies around A with amplitude A, from 0 to 2A for positive A.
    return A+A*Math.sin(n*phi+phi0);
  }
  
  /**
   * Sub Pixel intensity for x,y (float)
   * @param x
   * @param y
   * @return double intensity rect modulated
   */
  double getIntensRect(double x, double y) {
    double phi=Math.atan2(y-yc,x-xc);
    double sinA=A*Math.sin(n*phi+phi0);
    // Only the sign of A matters here.
    if(sinA>=0) return 1; // should be 1 to preserve contrast for small subpixel sampling
    else return 0;
  }
  
  /**
   * define named parameters through dialog
   * @return false if dialog was canceled
   */
  boolean setupDialog() {
    GenericDialog gd = new GenericDialog("Create Star Setup");
    gd.addNumericField("N Line Pairs:", n, 0, 3, "line pairs");
    gd.addNumericField("Image Half Width:", w05, 0, 6, "pixel");
    gd.addNumericField("Phase offset",phiOffset, 3, 6, "°rad");
    gd.addNumericField("Amplite", A, 0, 6, "value");
    gd.addNumericField("SubPixel Sampling", sub, 0, 3, "n samples per axis");
    gd.addCheckbox("Sinus Modulation", sinusStar);
    gd.showDialog();
    
    if(gd.wasCanceled()) return false;
    
    n=(int)gd.getNextNumber();
    w05=(int)gd.getNextNumber();
    phiOffset=gd.getNextNumber();
    phi0=2*Math.PI/n*0.5+phiOffset;
    A=gd.getNextNumber();
    sub=(int)gd.getNextNumber();
    sinusStar=gd.getNextBoolean();
    
    return true;
  }
  
}
