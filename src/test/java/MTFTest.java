/*
 * Tests that start a hidden ImageJ, draw star images with "MTF CreateStar" and run "MTF Measure"
 * through macro option strings, then check the shared Results table and the windows left open.
 * Before each test every open image is closed, so IJ.getImage and window lookups see only that
 * test's output. The modulation helper reads one row of the table written by the latest
 * measurement.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

public class MTFTest {
  
  @BeforeClass
  public static void startImageJ() {
    // Set before ImageJ starts, so the plugin commands are found among the compiled classes.
    System.setProperty("plugins.dir", new File("target/classes").getAbsolutePath());
    new ImageJ(ImageJ.NO_SHOW);
  }
  
  @Before
  public void closeImages() {
    // The update clause runs after the body, so changes is cleared before each close; the loop
    // ends once no current image remains.
    for(ImagePlus imp;(imp=WindowManager.getCurrentImage())!=null;imp.close()) imp.changes=false;
  }
  
  static double modulation(int row) {
    return ResultsTable.getResultsTable().getValue("modulation", row);
  }
  
  @Test
  public void createStar() {
    IJ.run("MTF CreateStar", "n=32 image=50 phase=0 amplite=10 subpixel=4");
    ImagePlus imp=IJ.getImage();
    assertEquals("Star 32 101 121", imp.getTitle()+" "+imp.getBitDepth()+" "+imp.getWidth()+" "+imp.getHeight());
    ImageProcessor ip=imp.getProcessor();
    ip.setRoi(10, 10, 81, 81); // rect star: 4*4 samples of 0 or 1 a pixel
    assertEquals(0, ip.getStats().min, 0);
    assertEquals(16, ip.getStats().max, 0);
    for(int i=0;i<10;i++) assertEquals(16.0*i/9, ip.getf(14+8*i, 111), 1e-5); // 8 wide from x=10
  }
  
  @Test
  public void measureRectStar() {
    IJ.run("MTF CreateStar", "n=32 image=100 phase=0 amplite=10 subpixel=10");
    IJ.run("MTF Measure", "np=32 samplesize=1 sampleoverlap=0 modegetmodulation=0 showplot=false");
    ResultsTable rt=ResultsTable.getResultsTable();
    // The centre is 100.5, so ring r with width 1 fits while r+0.5<=100.5, which gives rings 1 to
    // 100.
    assertEquals(100, rt.size()); // r = 1 .. 100 in a 201 pixel wide image
    // Row 9 is ring r=10, about 0.509 lp/pixel.
    assertEquals(32/(2*Math.PI*10), rt.getValue("lp/pixel", 9), 1e-9);
    for(int i=39;i<90;i++) assertEquals(1, modulation(i), 0.02);
    // Near the centre the line pairs are narrower than a pixel, so contrast drops.
    assertTrue(modulation(1)<0.5*modulation(10));
    assertNull(WindowManager.getImage("MTF"));
  }
  
  @Test
  public void measureSinusStarHarmonic() {
    IJ.run("MTF CreateStar", "n=32 image=100 phase=0 amplite=10 subpixel=10 sinus");
    IJ.run("MTF Measure", "np=32 samplesize=1 modegetmodulation=1 showplot=false");
    for(int i=59;i<90;i++) assertEquals(1, modulation(i), 0.05);
    IJ.run("MTF Measure", "np=32 samplesize=1 modegetmodulation=1 usedensebresenhammode=true showplot=false");
    for(int i=59;i<90;i++) assertEquals(1, modulation(i), 0.05);
    assertTrue(modulation(1)<0.5);
  }
  
  @Test
  public void map2D() {
    IJ.run("MTF CreateStar", "n=32 image=100 phase=0 amplite=10 subpixel=10");
    IJ.run("MTF Measure", "samplesize=1 maxr2d=50 phirangedeg=30 enlargefactor=4 do2d=true showplot=false");
    ImageProcessor ip=WindowManager.getImage("MTF 2D").getProcessor();
    // Rings with r<=50 give 50 columns.
    assertEquals(50, ip.getWidth()); // rings r = 1 .. 50
    assertEquals(12*4, ip.getHeight()); // 12 sectors of 30 degrees
    for(int y=0;y<48;y++) {
      assertEquals(1, ip.getf(45, y), 0.02);
      // Each sector fills 4 rows with one value; y/4*4 is its first row.
      assertEquals(ip.getf(1, y/4*4), ip.getf(1, y), 0);
    }
  }
  
  @Test
  public void macroTest() {
    IJ.newImage("ramp", "32-bit ramp", 800, 400, 1);
    IJ.run("MTF MacroTest");
    ResultsTable rt=ResultsTable.getResultsTable();
    // Step is 0.5*(1-0.5)=0.25, so row 1 has r=0.5+0.25.
    assertEquals(0.75, rt.getValue("r", 1), 1e-9); // samplesize=0.5, sampleoverlap=0.5
    assertEquals(36/(2*Math.PI*0.5), rt.getValue("lp/pixel", 0), 1e-9);
    assertNotNull(WindowManager.getImage("MTF"));
  }
  
}
