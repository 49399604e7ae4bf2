package MTF;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.gui.Plot;
import ij.measure.ResultsTable;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * Measure the MTF of a star pattern from the modulation on rings around its centre
 */
public class MTFMeasure {
  
  int np=32; // line pairs of the star
  double xc; // star center x, pixel x spans [x, x+1)
  double yc; // star center y
  int modeGetPixel=ImageProcessor.BILINEAR; // 0 nearest, 1 bilinear, 2 bicubic
  double sampleSize=1; // ring width, and distance between samples along a ring
  double sampleOverlap=0; // part of a ring shared with the next
  int modeGetModulation=0; // 0 (max-min)/(max+min), 1 np-th harmonic over mean
  double maxR2D=50; // largest ring radius of the 2D map
  double phiRangeDeg=10; // sector width of the 2D map
  int enlargeFactor=10; // rows per sector in the 2D map
  boolean useDenseBresenhamMode=false; // every pixel whose centre lies in the ring
  boolean do2D=false; // directional MTF map
  boolean showPlot=true; // plot modulation against lp/pixel
  
  ImageProcessor ip; // the image as float
  int nSec; // sectors of the 2D map
  double[] v; // sample values of the current ring
  double[] phi; // sample angles of the current ring
  int count; // samples in the current ring
  
  public void run(String arg) {
    ImagePlus imp=IJ.getImage();
    xc=imp.getWidth()/2.0;
    yc=xc;
    if (!setupDialog()) return;
    ip=imp.getProcessor().convertToFloat();
    
    double w=useDenseBresenhamMode ? Math.max(sampleSize, 1) : sampleSize; // ring width
    double step=sampleSize*(1-sampleOverlap); // distance between rings
    double rMax=Math.min(Math.min(xc, yc), Math.min(imp.getWidth()-xc, imp.getHeight()-yc));
    int nR=0; // rings inside the image
    while(sampleSize+nR*step+w/2<=rMax) nR++;
    int n2D=0; // rings in the 2D map
    while(n2D<nR && sampleSize+n2D*step<=maxR2D) n2D++;
    nSec=(int)Math.ceil(360/phiRangeDeg);
    
    FloatProcessor map=new FloatProcessor(n2D, nSec*enlargeFactor); // 2D map
    double[] lp=new double[nR], mod=new double[nR]; // plot data
    ResultsTable rt=ResultsTable.getResultsTable();
    rt.reset();
    for(int i=0;i<nR;i++) {
      double r=sampleSize+i*step;
      getRing(r, w);
      rt.incrementCounter();
      rt.addValue("r", r);
      rt.addValue("lp/pixel", lp[i]=np/(2*Math.PI*r));
      rt.addValue("modulation", mod[i]=getModulation(-1));
      for(int s=0;do2D && i<n2D && s<nSec;s++) {
        float m=(float)getModulation(s);
        for(int k=0;k<enlargeFactor;k++) map.setf(i, s*enlargeFactor+k, m);
      }
    }
    rt.show("Results");
    
    if(showPlot) new Plot("MTF", "lp/pixel", "modulation", lp, mod).show();
    if(do2D) {
      map.resetMinAndMax();
      new ImagePlus("MTF 2D", map).show();
    }
  }
  
  /**
   * Collect the samples of the ring at radius r and width w
   */
  void getRing(double r, double w) {
    int size=(int)Math.ceil(2*r+w+2);
    size=useDenseBresenhamMode ? size*size : (int)Math.ceil(2*Math.PI*r/sampleSize);
    v=new double[size];
    phi=new double[size];
    count=0;
    if(useDenseBresenhamMode) {
      for(int y=(int)(yc-r-w/2);y<=yc+r+w/2;y++) {
        for(int x=(int)(xc-r-w/2);x<=xc+r+w/2;x++) {
          double d=Math.hypot(x+0.5-xc, y+0.5-yc);
          if(d<r-w/2 || d>=r+w/2) continue;
          v[count]=ip.getPixelValue(x, y);
          phi[count++]=Math.atan2(y+0.5-yc, x+0.5-xc);
        }
      }
    } else {
      for(count=0;count<size;count++) {
        phi[count]=2*Math.PI*count/size;
        v[count]=getPixel(xc+r*Math.cos(phi[count]), yc+r*Math.sin(phi[count]));
      }
    }
  }
  
  /**
   * Image value at x,y in MTF_CreateStar's pixel convention
   */
  double getPixel(double x, double y) {
    if(modeGetPixel==ImageProcessor.BICUBIC) return ip.getBicubicInterpolatedPixel(x-0.5, y-0.5, ip);
    if(modeGetPixel==ImageProcessor.BILINEAR) return ip.getInterpolatedValue(x-0.5, y-0.5);
    return ip.getPixelValue((int)x, (int)y);
  }
  
  /**
   * Modulation of the current ring's samples in sector, -1 for the whole ring; NaN without samples
   */
  double getModulation(int sector) {
    double min=Double.MAX_VALUE, max=-min, sum=0, re=0, im=0;
    int m=0;
    for(int i=0;i<count;i++) {
      double deg=(Math.toDegrees(phi[i])+360)%360;
      if(sector>=0 && (int)Math.floor(deg/phiRangeDeg+0.5)%nSec!=sector) continue; // nearest centre
      min=Math.min(min, v[i]);
      max=Math.max(max, v[i]);
      sum+=v[i];
      re+=v[i]*Math.cos(np*phi[i]);
      im-=v[i]*Math.sin(np*phi[i]);
      m++;
    }
    if(m==0) return Double.NaN;
    if(modeGetModulation==1) return 2*Math.hypot(re, im)/sum;
    return (max-min)/(max+min);
  }
  
  /**
   * define named parameters through dialog
   * @return false if dialog was canceled
   */
  boolean setupDialog() {
    String[] bools={"false", "true"};
    GenericDialog gd = new GenericDialog("MTF Measure");
    gd.addNumericField("np Line Pairs:", np, 0, 3, "line pairs");
    gd.addNumericField("xc Center:", xc, 3, 8, "pixel");
    gd.addNumericField("yc Center:", yc, 3, 8, "pixel");
    gd.addNumericField("modeGetPixel", modeGetPixel, 0, 3, "0 nearest, 1 bilinear, 2 bicubic");
    gd.addNumericField("sampleSize", sampleSize, 3, 6, "pixel");
    gd.addNumericField("sampleOverlap", sampleOverlap, 3, 6, "part of ring");
    gd.addNumericField("modeGetModulation", modeGetModulation, 0, 3, "0 max-min, 1 harmonic");
    gd.addNumericField("maxR2D", maxR2D, 1, 6, "pixel");
    gd.addNumericField("phiRangeDeg", phiRangeDeg, 1, 6, "°");
    gd.addNumericField("enlargeFactor", enlargeFactor, 0, 3, "rows per sector");
    gd.addChoice("useDenseBresenhamMode", bools, ""+useDenseBresenhamMode);
    gd.addChoice("do2D", bools, ""+do2D);
    gd.addChoice("showPlot", bools, ""+showPlot);
    gd.showDialog();
    
    if(gd.wasCanceled()) return false;
    
    np=(int)gd.getNextNumber();
    xc=gd.getNextNumber();
    yc=gd.getNextNumber();
    modeGetPixel=(int)gd.getNextNumber();
    sampleSize=gd.getNextNumber();
    sampleOverlap=gd.getNextNumber();
    modeGetModulation=(int)gd.getNextNumber();
    maxR2D=gd.getNextNumber();
    phiRangeDeg=gd.getNextNumber();
    enlargeFactor=(int)gd.getNextNumber();
    useDenseBresenhamMode=Boolean.parseBoolean(gd.getNextChoice());
    do2D=Boolean.parseBoolean(gd.getNextChoice());
    showPlot=Boolean.parseBoolean(gd.getNextChoice());
    
    return true;
  }
  
}
