/*
 * Builds a panel of radio-button pairs and checkboxes for rasterization options, showing only the
 * sections whose flag bits are set in the mask given to the constructor. addOption puts each
 * enabled pair under a title separator, and the merge checkbox is linked to its two sub-options
 * through LinkStatus. load sets every control from a RasterizationOptions object, including
 * controls of sections that are not shown, and save builds a new object from the current control
 * states.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;

import eltabex.Intl;
import eltabex.domain.rasterization.RasterizationOptions;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;

public class RastOptionsPnl extends guiPanel {
   // constant flags for the options values to be used, must be a power of two
   public static final int OPTION_BLOCK_SIZE = 1,
                          OPTION_GROUPING = 1<<1,
                          OPTION_THICKENING = 1<<2,
                          OPTION_MERGING = 1<<3,
                          OPTION_FILTERING = 1<<4,
   // constant for all options
                          ALL_OPTIONS = OPTION_BLOCK_SIZE | OPTION_GROUPING 
                                       | OPTION_THICKENING | OPTION_MERGING
                                       | OPTION_FILTERING;

   /**
    * Flag mask chosen at construction; for example OPTION_GROUPING | OPTION_MERGING = 2 | 8 = 10
    * shows only the Grouping section and the merge checkboxes.
    */
   private final int d_options;
   /**
    * Each pair is passed to addOption together; in each section the first listed is the one placed
    * above the other.
    */
   private final guiRadioButton d_useGroups, d_useComposites,
                                d_smallBlocks, d_largeBlocks,
                                d_perObjThicken, d_forceThicken,
                                d_rasterizeAll, d_rasterizeUnaligned;
   /**
    * The merge checkboxes are laid out only when OPTION_MERGING is set.
    */
   private final guiCheckBox d_mergeIdentical, d_sepDisconnected, d_ignoreNames;
   
   public RastOptionsPnl() {
      // ALL_OPTIONS is 31, so every section is shown.
      this(ALL_OPTIONS);
   }
   
   public RastOptionsPnl(int options) {
      super(new GridBagLayout());
      d_options = options;
   
      d_rasterizeUnaligned = new guiRadioButton(Intl.__("Rasterize only non axis-aligned objects."));
      d_rasterizeUnaligned.setToolTipText(Intl.__("This option allows only non " + 
                                    "axis-aligned objects to be converted, which may be faster."));
      d_rasterizeAll = new guiRadioButton(Intl.__("Rasterize all objects"));
      d_rasterizeAll.setToolTipText(Intl.__("This option forces all obstructions and " + 
                                                   "holes to be rounded to a grid cell boundary.  "+
                                                   "This option may slow block conversion."));
   
      d_largeBlocks = new guiRadioButton(Intl.__("Allow resulting blocks to span multiple mesh cells."));
      d_largeBlocks.setToolTipText(Intl.__("This option reduces the number of resulting blocks."));
      d_smallBlocks = new guiRadioButton(Intl.__("Force blocks to be no larger than one grid cell thick."));
      d_smallBlocks.setToolTipText(Intl.__("This option results in many blocks being created."));

      d_perObjThicken = new guiRadioButton(Intl.__("Allow thin obstructions."));
      d_perObjThicken.setToolTipText(Intl.__("This option allows resulting blocks to be thin " + 
                                                   "(if appropriate) unless the THICKEN flag is set on the "+
                                                   "originating obstruction."));
      d_forceThicken = new guiRadioButton(Intl.__("Force all obstructions to be thickened."));
      d_forceThicken.setToolTipText(Intl.__("This option forces all resulting blocks to be at least one grid cell thick."));

      d_useComposites = new guiRadioButton(Intl.__("Group blocks into composite objects."));
      d_useComposites.setToolTipText(Intl.__("This option reduces the number of resulting objects, but each object must be \"exploded\" to edit the blocks."));
      d_useGroups = new guiRadioButton(Intl.__("Create an object for each block and add to a group."));
      d_useGroups.setToolTipText(Intl.__("This option creates many objects, but requires no additional steps to edit the individual blocks."));

      d_mergeIdentical = new guiCheckBox(Intl.__("Merge objects with identical properties."));
      d_mergeIdentical.setToolTipText(Intl.__("This option eliminates overlapping blocks when objects "+
                                                   "with identical properties overlap."));
      d_sepDisconnected = new guiCheckBox(Intl.__("Separate disjoint objects."));
      d_ignoreNames = new guiCheckBox(Intl.__("Ignore names while merging."));
      
      // The link is made even when the merging section is not laid out.
      LinkStatus.link(d_mergeIdentical,
                      new Component[] { d_sepDisconnected, d_ignoreNames });
                      
      // addOption and the merge block pre-increment y, so the first component goes into grid row
      // 1. Sections appear in the order filtering, grouping, block size, thickening, merging, each
      // skipped when its flag is absent.
      int y = 0;
      y = addOption(OPTION_FILTERING, y, Intl.__("Conversion Filtering"), 
                     d_rasterizeUnaligned, d_rasterizeAll);
      y = addOption(OPTION_GROUPING, y, Intl.__("Grouping"), 
                     d_useComposites, d_useGroups);
      y = addOption(OPTION_BLOCK_SIZE, y, Intl.__("Block Size"), 
                     d_largeBlocks, d_smallBlocks);
      y = addOption(OPTION_THICKENING, y, Intl.__("Thickening"), 
                     d_perObjThicken, d_forceThicken);
      
      // add merging options if requested
      if (testOption(OPTION_MERGING)) {
         // The two sub-options get a left inset of 18 against 0 for the main checkbox, indenting
         // them beneath it.
         GridBagUtil.add(this, d_mergeIdentical, 0, ++y, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
         GridBagUtil.add(this, d_sepDisconnected, 0, ++y, 1, 1, 0, 18, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
         GridBagUtil.add(this, d_ignoreNames, 0, ++y, 1, 1, 0, 18, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
      }
      
      // add glue
      GridBagUtil.addGlue(this);
   }

   /**
    * Returns y unchanged when the flag is off; otherwise uses three rows and returns the last.
    * From y = 0 the separator goes to row 1, r1 to row 2, r2 to row 3, and 3 is returned.
    */
   private int addOption(int option, int y, String name, guiRadioButton r1, 
                                                         guiRadioButton r2) {
      if (!testOption(option)) 
         return y;
      
      // The group object is not kept in a field; each enabled pair gets its own.
      new guiButtonGroup(new AbstractButton[] { r1, r2 });
                        
      TitleSeparator s = new TitleSeparator(name);
      GridBagUtil.add(this, s, 0, ++y, 1, 1, 0, 0, 6, 0, 
                                    GridBagConstraints.HORIZONTAL, 1.0, 0.0, 
                                    GridBagConstraints.WEST);
      // The buttons are indented 12 beneath their separator.
      GridBagUtil.add(this, r1, 0, ++y, 1, 1, 0, 12, 6, 0, 
                                    GridBagConstraints.HORIZONTAL, 1.0, 0.0, 
                                    GridBagConstraints.WEST);
      GridBagUtil.add(this, r2, 0, ++y, 1, 1, 0, 12, 6, 0, 
                                    GridBagConstraints.HORIZONTAL, 1.0, 0.0, 
                                    GridBagConstraints.WEST);
      return y;
   }

   /** check if an option flag is enabled/relevant*/
   private boolean testOption(int option) {
      // All bits of option must be present: with mask 10, OPTION_BLOCK_SIZE gives 10 & 1 = 0 and
      // fails, while OPTION_GROUPING gives 10 & 2 = 2 and passes.
      return (d_options & option) == option;
   }

   /** initialize controls using given preferences object*/
   public void load(RasterizationOptions prefs) {
      // A true flag selects the first button passed, e.g. geomGroups true selects d_useComposites
      // and rasterizeAligned true selects d_rasterizeAll.
      loadPref(prefs.largeBlocks, d_largeBlocks, d_smallBlocks);
      loadPref(prefs.geomGroups, d_useComposites, d_useGroups);
      loadPref(prefs.forceThicken, d_forceThicken, d_perObjThicken);
      loadPref(prefs.rasterizeAligned, d_rasterizeAll, d_rasterizeUnaligned);
      d_mergeIdentical.setSelected(prefs.mergeIdentical);
      d_sepDisconnected.setSelected(prefs.separateDisconnected);
      d_ignoreNames.setSelected(prefs.ignoreMergeNames);
   }

   /**
    * Sets only one button to selected and never deselects the other directly.
    */
   private static void loadPref(boolean k, guiRadioButton r1, guiRadioButton r2) {
      if (k) r1.setSelected(true);
      else r2.setSelected(true);
   }

   /** create a preferences object made up of control info*/
   public RasterizationOptions save() {
      // The first argument is always true; the rest read the same buttons load selects for a true
      // flag, so save right after load gives back the loaded flags.
      return new RasterizationOptions(
         true, d_largeBlocks.isSelected(), d_mergeIdentical.isSelected(),
         d_sepDisconnected.isSelected(), d_ignoreNames.isSelected(),
         d_forceThicken.isSelected(), d_useComposites.isSelected(), 
         d_rasterizeAll.isSelected());
   }
}
