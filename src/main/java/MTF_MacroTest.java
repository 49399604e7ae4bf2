/*
 * Writes a marker line to standard output and to the ImageJ log, then runs the "MTF Measure"
 * command with a fixed option string giving center, sampling and plot settings.
 */
import ij.IJ;
import ij.plugin.PlugIn;

public class MTF_MacroTest implements PlugIn {

  @Override
  public void run(String arg) {
    System.out.println("MTF_MacroTest");
    IJ.log("MTF_MacroTest");
    IJ.run("MTF Measure", "np=36 xc=706.702 yc=346.729 modegetpixel=2 samplesize=0.5 sampleoverlap=0.5 modegetmodulation=0 maxr2d=50 phirangedeg=50.0 enlargefactor=50 usedensebresenhammode=false do2d=false showplot=true");
  }
  
}
