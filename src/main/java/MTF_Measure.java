/*
 * Plugin entry point that hands its argument unchanged to a new MTFMeasure on each run.
 */
import MTF.MTFMeasure;

import ij.plugin.PlugIn;

public class MTF_Measure implements PlugIn{

  @Override
  public void run(String arg) {
    new MTFMeasure().run(arg);
  }
  
  
}
