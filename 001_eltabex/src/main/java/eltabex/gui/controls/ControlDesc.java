/*
 * Describes one control for a set of signal sinks (whether they are created, removed or toggled,
 * and whether that follows a time, detector pins, a measured value against a deadband, or custom
 * logic) and converts that description three ways. formatMessage renders it as a translated
 * sentence whose placeholders become links to the HREF_ targets when editable. validateData checks
 * the fields for the chosen input and can report the first problem in a dialog. save wires new
 * control objects into a chain and returns its final output pin, while load walks back from an
 * input pin's connections through latch, inversion and delay layers to recognise those same shapes
 * and refill the fields, falling back to INPUT_CUSTOM. The public fields are the state all these
 * methods share, and the setters keep some of them consistent, such as sink names and sink
 * objects, which exclude each other.
 */
package eltabex.gui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.AIntCompareOp;
import eltabex.domain.controls.ALogicOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.IntEqualOp;
import eltabex.domain.controls.IntGreaterThanOp;
import eltabex.domain.controls.IntLessThanOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IIntegerOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

import melvotra.gui.Utils;
import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * Mutable description of one control: setData picks the action and input, the setters fill the
 * fields that each branch reads, and every method reads the public fields directly.
 */
public class ControlDesc
{
  /**
   * Values of d_action; ACTION_MULTIPLE is used for several timed events and also for deadband
   * controls, which turn sinks both on and off.
   */
  public static final int ACTION_CREATE = 0;
  public static final int ACTION_REMOVE = 1;
  public static final int ACTION_MULTIPLE = 2;

  /**
   * Values of d_input, which selects the branch taken in formatMessage, validateData, save and
   * load.
   */
  public static final int INPUT_TIME = 0;
  public static final int INPUT_DEVICE = 1;
  public static final int INPUT_DEADBAND = 2;
  public static final int INPUT_CUSTOM = 3;

  /**
   * Values of d_logicType for several detectors: OR and AND feed an OrOp or AndOp, while GE, LE
   * and EQ compare a count of active detectors against d_n.
   */
  public static final int LOGIC_OR = 0;
  public static final int LOGIC_AND = 1;
  public static final int LOGIC_GE = 2;
  public static final int LOGIC_LE = 3;
  public static final int LOGIC_EQ = 4;

  /**
   * Text shown for the start time, used wherever d_t is null, both in formatted messages and in
   * the time validation dialog.
   */
  public static final String TBEGIN = Intl.__("TBEGIN");

  /**
   * Link targets passed as arguments to format; in editable mode each placeholder becomes an
   * anchor whose href is one of these values.
   */
  public static final String HREF_SINKS = "SINKS";
  public static final String HREF_LOGIC = "LOGIC";
  public static final String HREF_DETSOURCES = "DETSOURCES";
  public static final String HREF_ACTIVATE = "ACTIVATE";
  public static final String HREF_N = "N";
  public static final String HREF_T = "T";
  public static final String HREF_DBLOWERV = "DBLOWERV";
  public static final String HREF_DBUPPERV = "DBUPPERV";
  public static final String HREF_DBLOWERL = "DBLOWERL";
  public static final String HREF_DBUPPERL = "DBUPPERL";
  public static final String HREF_MSRSOURCE = "MSRSOURCES";
  public static final String HREF_DELAY = "DELAY";
  public static final String HREF_CUSTOMINPUT = "CUSTOMINPUT";

  /**
   * When true, format wraps placeholders in links, the delay line always appears for device input,
   * and custom input shows its sinks and control name instead of a fixed sentence.
   */
  private final boolean d_editable;
  /**
   * When false, getSinksStr yields an empty string, so sentences are built without the sink list.
   */
  private final boolean d_displaySinks;

  public int d_action;
  public int d_input;

  /**
   * Sinks are held either by name or as objects: setSinks clears the names and setSinkNames
   * empties the objects, and the display and the singular/plural choice read the names whenever
   * they are non-null.
   */
  public Collection<String> d_dstObjNames = null;
  public Collection<? extends ISignalSink> d_dstObjs = Collections.emptyList();
  /**
   * Logic pins of the detectors; one pin is used directly, two or more are combined according to
   * d_logicType.
   */
  public List<? extends ILogicOutPin> d_srcDetectors = Collections.emptyList();
  public int d_logicType = LOGIC_OR;
  /**
   * Count used by LOGIC_GE, LOGIC_LE and LOGIC_EQ; OR and AND ignore it.
   */
  public int d_n = 1;
  /**
   * False means the control reacts to the detectors deactivating, which save builds by placing a
   * NotOp after each detector pin.
   */
  public boolean d_sourceActivates = true;
  /**
   * Delay applied after the latch for device input; a value of zero or less means no TimeDelayCtrl
   * is built.
   */
  public UnitDouble d_delay = new UnitDouble(0, SI.SECOND);
  /**
   * Trip time for timed input; null stands for TBEGIN, which save treats as nothing to build when
   * creating and validateData rejects when removing.
   */
  public UnitDouble d_t = null;

  /**
   * Measured value pin for deadband input; null until chosen, and validateData rejects a deadband
   * without it.
   */
  public IDoubleOutPin d_srcMeasurer = null;
  /**
   * True means sinks turn on above the upper bound and off below the lower; save passes it to
   * DeadbandCtrl as direction 1, false as 0.
   */
  public boolean d_dbUpper = true;
  /**
   * Index 0 is the lower bound and index 1 the upper; they start at 23 and 27 degrees Celsius, and
   * validateData requires lower strictly below upper.
   */
  public UnitDouble[] d_dbRange = new UnitDouble[]{
    new UnitDouble(23d, SI.CELSIUS),
    new UnitDouble(27d, SI.CELSIUS)
  };

  /**
   * Name shown for the custom control in editable custom messages; null shows the nothing text.
   */
  public String d_customCtrlName = null;

  public ControlDesc(boolean editable, boolean displaySinks)
  {
    d_editable = editable;
    d_displaySinks = displaySinks;
  }


  private void changed()
  {
  }

  /**
   * Output pins go through getName(IOutPin), other named objects use their own name, and anything
   * else falls back to toString.
   */
  public static String getName(Object o)
  {
    if(o instanceof IOutPin)
      return getName((IOutPin)o);
    else if(o instanceof INamed)
      return ((INamed)o).getName();
    else
      return o.toString();
  }

  /**
   * Uses the attached source's name when it has one, adding the pin name only when that source has
   * more than one output pin of the same signal kind; a source named Meter with two double pins,
   * one named volts, gives Meter->volts, while with one double pin it gives just Meter.
   */
  public static String getName(IOutPin pin)
  {
    if(pin.getAttachedSource() == null ||
       !(pin.getAttachedSource() instanceof INamed))
      return pin.getName();
    ISignalSource src = pin.getAttachedSource();
    String base = ((INamed)src).getName();
    int count = countAlikePins(src, pin);
    if(count <= 1)
      return base;
    return base + "->" + pin.getName();
  }

  /**
   * The kind is logic or integer when the pin implements that interface, and double for every
   * other pin, so the count compares the source's pins against that one class.
   */
  private static int countAlikePins(ISignalSource s, IOutPin pin)
  {
    int count = 0;
    Class c = pin instanceof ILogicOutPin ? ILogicOutPin.class
                                          : (pin instanceof IIntegerOutPin
                                                            ? IIntegerOutPin.class : IDoubleOutPin.class);
    for(IOutPin i : s.getOutputPins())
    {
      if(c.isInstance(i))
        count++;
    }
    return count;
  }

  public void setData(int action, int input)
  {
    d_action = action;
    d_input = input;
  }

  public void setCustomCtrlName(String name)
  {
    d_customCtrlName = name;
    changed();
  }

  public void setDelay(UnitDouble delay)
  {
    d_delay = delay;
    changed();
  }

  /**
   * isLower selects which slot of d_dbRange is replaced; the order of the two bounds is not
   * checked here but in validateData.
   */
  public void setDBBound(UnitDouble amt, boolean isLower)
  {
    if(isLower)
      d_dbRange[0] = amt;
    else
      d_dbRange[1] = amt;
    changed();
  }

  /**
   * Stores turnOnAboveUpper in d_dbUpper, negated when oppositeDir is true; load calls it with
   * (true, true) for trip direction 0 and (true, false) for direction 1, giving false and true.
   */
  public void setDBLogic(boolean turnOnAboveUpper, boolean oppositeDir)
  {
    if(oppositeDir)
      d_dbUpper = !turnOnAboveUpper;
    else
      d_dbUpper = turnOnAboveUpper;
    changed();
  }

  public void setLogicType(int logic)
  {
    d_logicType = logic;
    changed();
  }

  public void setN(int n)
  {
    d_n = n;
    changed();
  }

  public void setT(UnitDouble t)
  {
    d_t = t;
    changed();
  }

  /**
   * Besides storing the pin, passes both deadband bounds through reinterpret with the unit the
   * application's unit system gives for the measurer's unit type; a null pin leaves the bounds
   * unchanged.
   */
  public void setSourceMeasurer(IDoubleOutPin measurer)
  {
    d_srcMeasurer = measurer;
    if(measurer != null)
    {
      Unit toU = EltaBex.getApp().getUnitSystem().getUnit(measurer.getUnitType());
      d_dbRange[0] = d_dbRange[0].reinterpret(toU);
      d_dbRange[1] = d_dbRange[1].reinterpret(toU);
    }
    changed();
  }

  public void setSourceActivates(boolean tf)
  {
    d_sourceActivates = tf;
    changed();
  }

  public void setSources(List<? extends ILogicOutPin> detSources)
  {
    d_srcDetectors = detSources;
    changed();
  }

  /**
   * Switching to sink objects drops any stored names, keeping the two forms exclusive.
   */
  public void setSinks(Collection<? extends ISignalSink> sinks)
  {
    d_dstObjNames = null;
    d_dstObjs = sinks;
    changed();
  }

  /**
   * Switching to sink names empties the object list, keeping the two forms exclusive.
   */
  public void setSinkNames(Collection<String> dstObjNames)
  {
    d_dstObjNames = dstObjNames;
    d_dstObjs = Collections.emptyList();
    changed();
  }

  /**
   * Builds the display text of a list: at most two names inside escaped angle brackets, plus an
   * ellipsis when the list is longer; [A, B, C] gives &lt;A, B, ...&gt;, [A] gives &lt;A&gt;, and
   * an empty list gives the translated nothing text.
   */
  private <T> String getListStr(Collection<? extends T> list)
  {
    if(list.isEmpty())
      return Intl.__("&lt;nothing&gt;");
    String msg = "&lt;";
    int count = 0;
    // jmax stops the loop after two names; the size check after the loop adds the ellipsis only
    // when names were left out.
    int jmax = Math.min(2, list.size());
    for(Object obj : list)
    {
      if(count != 0)
        msg += ", ";
      msg += getName(obj);
      if(++count >= jmax)
        break;
    }
    if(list.size() > 2)
      msg += ", ...";
    msg += "&gt;";
    return msg;
  }

  private String getCustomInputStr()
  {
    if(d_customCtrlName == null)
      return "&lt;nothing&gt;";
    return d_customCtrlName;
  }

  private String getSinksStr()
  {
    if(!d_displaySinks)
      return "";
    // Names take precedence over sink objects whenever d_dstObjNames is non-null.
    return getListStr(d_dstObjNames != null ? d_dstObjNames : d_dstObjs);
  }

  private String getInputDetectorsStr()
  {
    return getListStr(d_srcDetectors);
  }

  private String getInputMeasurerStr()
  {
    if(d_srcMeasurer == null)
      return "&lt;nothing&gt;";
    return getName(d_srcMeasurer);
  }

  private String format(String pattern, Object... args)
  {
    /*
     * Replaces each <%x> with argument x+1, and each <%xS> with the text S.
     * When editable, both become links whose href is argument x. The result
     * is then passed to String.format.
     */
    StringBuffer buff = new StringBuffer(pattern.length());
    // The first pass matches placeholders made only of digits: argument x is the href and x+1 the
    // text, so in editable mode <%1> becomes <a href="%1$s">%2$s</a>, which with arguments SINKS
    // and &lt;A&gt; links to SINKS showing &lt;A&gt;. The dollar signs are escaped because
    // appendReplacement would otherwise read $s as a group reference.
    Matcher matcher = Pattern.compile("\\<\\%([0-9]+)\\>").matcher(pattern);
    while(matcher.find())
    {
      int num = Integer.parseInt(matcher.group(1));
      if(d_editable)
        matcher.appendReplacement(buff, "<a href=\"%" + num + "\\$s\">%" + (num + 1) + "\\$s</a>");
      else
        matcher.appendReplacement(buff, "%" + (num + 1) + "\\$s");
    }
    matcher.appendTail(buff);
    String temp = buff.toString();
    buff.setLength(0);
    // The second pass runs on the first pass's output and matches digits followed by text, such as
    // <%5activates>; that text may not contain a greater-than sign or a period. A bare %5$s
    // written in a pattern passes both passes untouched and is filled by String.format.
    Matcher matcher2 = Pattern.compile("\\<\\%([0-9]+)([^\\>.]+)\\>").matcher(temp);
    while(matcher2.find())
    {
      String numStr = matcher2.group(1);
      String repl = matcher2.group(2);
      int num = Integer.parseInt(numStr);
      if(d_editable)
        matcher2.appendReplacement(buff, "<a href=\"%" + num + "\\$s\">" + repl + "</a>");
      else
        matcher2.appendReplacement(buff, repl);
    }
    matcher2.appendTail(buff);
    String res = buff.toString();
    // String.format indices are 1-based and surplus arguments are ignored, so in non-editable mode
    // the href arguments simply go unused.
    return String.format(res, args);
  }

  /**
   * Picks a translated sentence by d_input, d_action, the number of detectors or sinks,
   * d_logicType and d_sourceActivates, then fills it with link targets and display strings; a
   * combination that no branch matches leaves the result empty.
   */
  public String formatMessage()
  {
    String res = "";
    if(d_input == INPUT_CUSTOM)
    {
      if(d_editable)
      {
        String sinks = getSinksStr();
        String customInput = getCustomInputStr();
        // The verb's number follows the sink count of whichever sink form is active, with zero
        // sinks counted as singular.
        if(d_dstObjNames != null ? d_dstObjNames.size() <= 1 : d_dstObjs.size() <= 1)
          res = format(Intl.__("<%1> exists when <%3> is true."), HREF_SINKS, sinks,
                       HREF_CUSTOMINPUT, customInput);
        else
          res = format(Intl.__("<%1> exist when <%3> is true."), HREF_SINKS, sinks,
                       HREF_CUSTOMINPUT, customInput);
      }
      else
        res = Intl.__("Activation is based on custom logic.");
    }
    else if(d_input == INPUT_DEVICE)
    {
      String sinks = getSinksStr();
      String inDetectordict = getInputDetectorsStr();

      // With zero or one detector the sentence has no logic part: the arguments are SINKS, sinks,
      // DETSOURCES, detectors, ACTIVATE, and the placeholders refer to 1, 3 and 5.
      if(d_srcDetectors.size() <= 1)
      {
        if(d_action == ACTION_CREATE && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3> <%5activates>."), HREF_SINKS, sinks, HREF_DETSOURCES,
                       inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3> <%5deactivates>."), HREF_SINKS, sinks, HREF_DETSOURCES,
                       inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3> <%5activates>."), HREF_SINKS, sinks, HREF_DETSOURCES,
                       inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3> <%5deactivates>."), HREF_SINKS, sinks, HREF_DETSOURCES,
                       inDetectordict, HREF_ACTIVATE);
      }
      else
      {
        // For several detectors, OR and AND sentences take six arguments and link the logic words
        // to LOGIC; the count forms insert HREF_N and d_n as arguments 4 and 5, moving the
        // detectors to 6 and 7 and the activation link to 8.
        if(d_action == ACTION_CREATE && d_logicType == LOGIC_OR && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3any of> <%4> <%6activates>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_OR && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3any of> <%4> <%6deactivates>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_AND && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3all of> <%4> <%6activate>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_AND && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3all of> <%4> <%6deactivate>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_LE && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3no more than> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_LE && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3no more than> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_GE && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3at least> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_GE && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3at least> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_EQ && d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3exactly> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_CREATE && d_logicType == LOGIC_EQ && !d_sourceActivates)
          res = format(Intl.__("Create <%1> when <%3exactly> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);

        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_OR && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3any of> <%4> <%6activates>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_OR && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3any of> <%4> <%6deactivates>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_AND && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3all of> <%4> <%6activate>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_AND && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3all of> <%4> <%6deactivate>."), HREF_SINKS, sinks,
                       HREF_LOGIC, HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_LE && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3no more than> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_LE && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3no more than> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_GE && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3at least> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_GE && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3at least> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_EQ && d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3exactly> <%4> of <%6> <%8activate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
        else if(d_action == ACTION_REMOVE && d_logicType == LOGIC_EQ && !d_sourceActivates)
          res = format(Intl.__("Remove <%1> when <%3exactly> <%4> of <%6> <%8deactivate>."),
                       HREF_SINKS, sinks, HREF_LOGIC, HREF_N, Integer.toString(d_n),
                       HREF_DETSOURCES, inDetectordict, HREF_ACTIVATE);
      }
      // In editable mode the delay line is always shown so its link is available; otherwise only a
      // positive delay is mentioned.
      if(d_editable || d_delay.getValueNoUnit() > 0d)
      {
        String addendum = "<br>";
        if(d_action == ACTION_REMOVE)
          addendum += format(Intl.__("Delay removal by <%1>."), HREF_DELAY, Global.format(d_delay));
        else if(d_action == ACTION_CREATE)
          addendum += format(Intl.__("Delay creation by <%1>."), HREF_DELAY, Global.format(d_delay));
        res += addendum;
      }
    }
    else if(d_input == INPUT_TIME)
    {
      // Times are rendered through formatT, so a null d_t reads as TBEGIN.
      String sinks = getSinksStr();
      if(d_action == ACTION_CREATE)
        res = format(Intl.__("Create <%1> at t = <%3>."), HREF_SINKS, sinks, HREF_T, formatT());
      else if(d_action == ACTION_REMOVE)
        res = format(Intl.__("Remove <%1> at t = <%3>."), HREF_SINKS, sinks, HREF_T, formatT());
      else if(d_action == ACTION_MULTIPLE)
        if(d_editable)
          res = format(Intl.__("Create and remove <%1> based on the following sequence of events:"),
                       HREF_SINKS, sinks);
        else
          res = format(Intl.__("Create and remove <%1> based on multiple timed events."),
                       HREF_SINKS, sinks);
    }
    else if(d_input == INPUT_DEADBAND)
    {
      String sinks = getSinksStr();
      String msr = getInputMeasurerStr();
      // Arguments are 1 lower link, 2 sinks link, 3 sinks text, 4 measurer link, 5 measurer text,
      // 6 and 7 lower bound link and text, 8 upper link, 9 and 10 upper bound link and text; %5$s
      // repeats the measurer name without a link. d_dbUpper decides which bound turns the sinks
      // off.
      if(d_dbUpper)
        res = format(
                Intl.__("Turn <%1off> <%2> when <%4> falls below <%6> and turn <%8on> when %5$s rises above <%9>."),
                HREF_DBLOWERL, HREF_SINKS, sinks, HREF_MSRSOURCE, msr, HREF_DBLOWERV, Global
                .format(d_dbRange[0]), HREF_DBUPPERL, HREF_DBUPPERV, Global.format(d_dbRange[1]));
      else
        res = format(
                Intl.__("Turn <%1on> <%2> when <%4> falls below <%6> and turn <%8off> when %5$s rises above <%9>."),
                HREF_DBLOWERL, HREF_SINKS, sinks, HREF_MSRSOURCE, msr, HREF_DBLOWERV, Global
                .format(d_dbRange[0]), HREF_DBUPPERL, HREF_DBUPPERV, Global.format(d_dbRange[1]));
    }
    return res;
  }

  private String formatT()
  {
    return d_t == null ? TBEGIN : Global.format(d_t);
  }

  /**
   * Checks only the rules for the current d_input and stops at the first failure, showing it in an
   * error dialog when showErrors is true; custom input always passes.
   */
  public boolean validateData(Component big, boolean showErrors,
                              boolean saveAttempt)
  {
    // Dialogs are parented to the window that Utils.findParentWindow finds for big.
    big = Utils.findParentWindow(big);
    if(d_input == INPUT_TIME)
    {
      // The message states that TBEGIN is allowed only for creation, so a remove action with null
      // d_t fails.
      if(d_action == ACTION_REMOVE && d_t == null)
      {
        if(showErrors)
          JOptionPane.showMessageDialog(big, String.format(Intl
                                                   .__("%s may only be entered if the action type is Create/Activate."),
                                                                                           TBEGIN), Intl
                                                   .__("Invalid Entry"),
                                                                        JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else if(d_input == INPUT_DEVICE)
    {
      if(d_srcDetectors.isEmpty())
      {
        if(showErrors)
          JOptionPane.showMessageDialog(big, Intl
                                                .__("You must select at least one source detector."),
                                                                     Intl
                                                                       .__("No Source Detectors Selected"),
                                                                                                  JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else if(d_input == INPUT_DEADBAND)
    {
      if(d_srcMeasurer == null)
      {
        if(showErrors)
          JOptionPane.showMessageDialog(big, Intl.__("You must select a source device."), Intl
                                                        .__("No Source Device Selected"),
                                                                                    JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // A compareTo result of zero or more means the lower bound is equal to or above the upper,
      // so equal bounds are rejected too.
      if(d_dbRange[0].compareTo(d_dbRange[1]) >= 0)
      {
        if(showErrors)
          JOptionPane.showMessageDialog(big, Intl
                                                .__("The lower bound of the deadband must be less than the upper bound."),
                                                                                                 Intl
                                                                                                   .__("Invalid Deadband Range"),
                                                                                                                            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    //in the case of a custom control, return true, since the control is defined elsewhere
    return true;
  }

  /**
   * Builds new control objects wired to the chosen sources and returns the output pin that should
   * drive the sinks, or null when nothing is built; only time, device and deadband input with a
   * matching action produce a pin, and load reads these shapes back.
   */
  public IOutPin save()
  {
    // Creation at TBEGIN needs no control: null is returned, and load maps an input pin with no
    // connections back to exactly this case.
    if(d_action == ACTION_CREATE && d_input == INPUT_TIME && d_t == null)
      return null;
    IOutPin pin = null;
    if(d_input == INPUT_TIME)
    {
      if(d_action == ACTION_CREATE || d_action == ACTION_REMOVE)
      {
        // The boolean marks a removal; load maps a Timer whose trip flags say it starts on back to
        // ACTION_REMOVE and one that starts off to ACTION_CREATE.
        Timer timer = new Timer(d_t, d_action == ACTION_REMOVE);
        pin = (IOutPin)timer.getOutputPins().get(0);
      }
      else if(d_action == ACTION_MULTIPLE)
      {
      }
    }
    else if(d_input == INPUT_DEVICE)
    {
      if(d_action == ACTION_CREATE || d_action == ACTION_REMOVE)
      {
        // Deactivation is built by inverting each detector pin before combining, not by inverting
        // the combined result, which is what load expects when it counts inverters per input.
        boolean invert = !d_sourceActivates;
        if(d_srcDetectors.size() > 1)
        {
          if(d_logicType == LOGIC_AND || d_logicType == LOGIC_OR)
          {
            // Every detector pin, inverted or not, is connected to the single input pin of one
            // AndOp or OrOp.
            ALogicOp op = d_logicType == LOGIC_AND ? (ALogicOp)new AndOp()
                                                   : new OrOp();
            for(ILogicOutPin srcp : d_srcDetectors)
            {
              IOutPin orig = srcp;
              if(invert)
              {
                NotOp not = new NotOp();
                not.getInputPin().connect(orig);
                orig = (IOutPin)not.getOutputPins().get(0);
              }
              op.getInputPin().connect(orig);
            }
            pin = (IOutPin)op.getOutputPins().get(0);
          }
          else
          {
            //'at least n', 'no more than n' and 'exactly n' compare a count of the detectors
            AIntCompareOp op = null;
            // The comparators are strict, so the bound is shifted: at least 3 becomes sum greater
            // than 2 and no more than 3 becomes sum less than 4; load undoes this by adding or
            // subtracting one from getN.
            if(d_logicType == LOGIC_GE)
              op = new IntGreaterThanOp(d_n - 1);
            else if(d_logicType == LOGIC_LE)
              op = new IntLessThanOp(d_n + 1);
            else if(d_logicType == LOGIC_EQ)
              op = new IntEqualOp(d_n);
            // An unrecognised d_logicType leaves op null, so pin stays null and no latch is built.
            if(op != null)
            {
              //first sum up the lit detectors...
              SumOp sum = new SumOp();
              for(ILogicOutPin srcp : d_srcDetectors)
              {
                IOutPin orig = srcp;
                if(invert)
                {
                  NotOp not = new NotOp();
                  not.getInputPin().connect(orig);
                  orig = (IOutPin)not.getOutputPins().get(0);
                }
                sum.getInputPin().connect(orig);
              }
              //now hook the sum up to the comparator...
              op.getInputPin().connect((IOutPin)sum.getOutputPins().get(0));
              //wrap up...
              pin = (IOutPin)op.getOutputPins().get(0);
            }
          }
        }
        else if(d_srcDetectors.size() == 1)
        {
          pin = d_srcDetectors.get(0);
          if(invert)
          {
            NotOp not = new NotOp();
            not.getInputPin().connect(pin);
            pin = (IOutPin)not.getOutputPins().get(0);
          }
        }
        // The finished chain is detector logic, then LatchCtrl, then an optional TimeDelayCtrl,
        // then a NotOp for removal; load peels these layers off from the outside in, so a change
        // to this order needs the same change in load.
        if(pin != null)
        {
          LatchCtrl latch = new LatchCtrl();
          latch.getInputPin().connect(pin);
          pin = (IOutPin)latch.getOutputPins().get(0);
          if(d_delay.getValueNoUnit() > 0d)
          {
            TimeDelayCtrl timeDelay = new TimeDelayCtrl(d_delay);
            timeDelay.getInputPin().connect(pin);
            pin = (IOutPin)timeDelay.getOutputPins().get(0);
          }
          if(d_action == ACTION_REMOVE)
          {
            NotOp not = new NotOp();
            not.getInputPin().connect(pin);
            pin = (IOutPin)not.getOutputPins().get(0);
          }
        }
      }
    }
    else if(d_input == INPUT_DEADBAND)
    {
      if(d_srcMeasurer != null)
      {
        // d_dbUpper true gives direction 1 and false gives 0; load maps direction 1 back to true
        // and 0 to false.
        int dir = d_dbUpper ? 1 : 0;
        DeadbandCtrl ctrl = new DeadbandCtrl(dir, d_dbRange[0], d_dbRange[1]);
        ctrl.getInputPin().connect(d_srcMeasurer);
        pin = (IOutPin)ctrl.getOutputPins().get(0);
      }
    }
    else if(d_input == INPUT_CUSTOM)
    {
    }
    return pin;
  }

  /**
   * Rebuilds the fields from the sources connected to pin, setting d_input to INPUT_CUSTOM
   * whenever the wiring is not one of save's shapes or the clock, timer and custom control shapes
   * recognised here; fields assigned before a match fails keep their new values.
   */
  public void load(IInPin pin)
  {
    if(pin.getConnections().isEmpty())
    {
      d_action = ACTION_CREATE;
      d_input = INPUT_TIME;
      setT(null);
    }
    else
    {
      boolean custom = true;
      // Peels off the outermost run of identical layers (latches, inverters or delays) in front of
      // the pin; ACCUM_NONE means the first source is none of these or there is not exactly one
      // connection.
      DupAccumulation a = accumulateDuplicates(pin.getConnections());
      int type = a.getAccumType();
      if(type == DupAccumulation.ACCUM_NONE)
      {
        //time-based, deadband or a latching device...
        if(a.d_nextInputs.size() == 1)
        {
          ISignalSource src = a.d_nextInputs.iterator().next()
              .getAttachedSource();
          // A double comparison fed only by a Clock is a timed trigger: greater-than means create
          // at its threshold, any other comparison means remove.
          if(src instanceof ADblCompareOp)
          {
            ADblCompareOp dblop = (ADblCompareOp)src;
            if(dblop.getInputPin().getConnectedSources().size() == 1 && dblop
                .getInputPin().getConnectedSources().iterator().next() instanceof Clock)
            {
              d_action = dblop instanceof DblGreaterThanOp ? ACTION_CREATE
                                                           : ACTION_REMOVE;
              d_input = INPUT_TIME;
              setT(dblop.getN());
              custom = false;
            }
          }
          else if(src instanceof Timer)
          {
            Timer timer = (Timer)src;
            // A timer that starts on describes removal at its setpoint, one that starts off
            // describes creation.
            d_action = TripFlags.initiallyOn(timer.getAlarmInfo().tripFlags) ? ACTION_REMOVE
                                                                             : ACTION_CREATE;
            d_input = INPUT_TIME;
            setT(timer.getAlarmInfo().setpoint);
            custom = false;
          }
          else if(src instanceof CustomCtrl)
          {
            CustomCtrl ctrl = (CustomCtrl)src;
            if(ctrl.getInputPin().getConnectedSources().size() == 1 && ctrl
                .getInputPin().getConnectedSources().iterator().next() instanceof Clock)
            {
              // A custom control fed only by a Clock is timed: one trip value gives a single
              // create or remove at that time, chosen by its initial state, while several give
              // ACTION_MULTIPLE without storing the times here.
              if(ctrl.getTripValues().size() == 1)
              {
                d_action = ctrl.getInitialState() ? ACTION_REMOVE
                                                  : ACTION_CREATE;
                d_input = INPUT_TIME;
                setT(ctrl.getTripValues().first());
                custom = false;
              }
              else if(ctrl.getTripValues().size() > 1)
              {
                d_action = ACTION_MULTIPLE;
                d_input = INPUT_TIME;
                custom = false;
              }
            }
          }
          else if(src instanceof DeadbandCtrl)
          {
            // A deadband control with one input is read as ACTION_MULTIPLE with its bounds and
            // trip direction; setSourceMeasurer runs last, so the bounds it reinterprets are the
            // ones just loaded.
            DeadbandCtrl ctrl = (DeadbandCtrl)src;
            if(ctrl.getInputPin().getConnections().size() == 1)
            {
              IOutPin msr = (IOutPin)ctrl.getInputPin().getConnections().iterator()
                  .next();
              d_action = ACTION_MULTIPLE;
              d_input = INPUT_DEADBAND;
              setDBBound(ctrl.getLowerBound(), true);
              setDBBound(ctrl.getUpperBound(), false);
              if(ctrl.getTripDirection() == 0)
                setDBLogic(true, true);
              else if(ctrl.getTripDirection() == 1)
                setDBLogic(true, false);
              setSourceMeasurer((IDoubleOutPin)msr);
              custom = false;
            }
          }
          else if((src instanceof IDevice) && (src instanceof ISignalSource)
              && (!(src instanceof Timer)))
          {
            ILogicOutPin lit = (ILogicOutPin)a.d_nextInputs.iterator().next();
            if(lit.latches())
            {
              d_action = ACTION_CREATE;
              d_input = INPUT_DEVICE;
              setSources(Arrays.asList(lit));
              custom = false;
            }
          }
        }
      }
      else
      {
        // Layers are read outside in, matching save's order: an outer inverter run gives the
        // action, a delay run the delay, and a latch must come next. An odd number of chained
        // NotOps means removal; an even number, such as two, cancels out to creation.
        boolean remove = false;
        if(type == DupAccumulation.ACCUM_INVERT)
        {
          remove = a.d_invertCount % 2 == 1;
          a = accumulateDuplicates(a.d_nextInputs);
          type = a.getAccumType();
        }
        d_action = remove ? ACTION_REMOVE : ACTION_CREATE;
        // The delay defaults to zero seconds, so loading a control without a TimeDelayCtrl also
        // clears any earlier delay.
        UnitDouble delay = new UnitDouble(0, SI.SECOND);
        if(type == DupAccumulation.ACCUM_TDELAY)
        {
          delay = a.d_delay;
          a = accumulateDuplicates(a.d_nextInputs);
          type = a.getAccumType();
        }
        setDelay(delay);
        d_input = INPUT_DEVICE;
        // Without a latch at this point nothing below runs and the control falls through to
        // INPUT_CUSTOM, keeping the action and delay already set.
        boolean latched = type == DupAccumulation.ACCUM_LATCH;
        if(latched)
        {
          a = accumulateDuplicates(a.d_nextInputs);
          DupAccumulation b = a;
          // An odd inverter run right after the latch is the single-detector deactivate form; it
          // is accepted only with exactly one source pin on a device other than Timer.
          if(b.getAccumType() == DupAccumulation.ACCUM_INVERT && b.d_invertCount % 2 == 1)
          {
            //this accounts for controls with a "deactivate" option.
            if(b.d_nextInputs.size() == 1)
            {
              ISignalSource src = b.d_nextInputs.iterator().next()
                  .getAttachedSource();
              if(src instanceof IDevice && !(src instanceof Timer))
              {
                setSourceActivates(false);
                setSources(Arrays
                    .asList((ILogicOutPin)b.d_nextInputs.iterator().next()));
                custom = false;
              }
            }
          }
          else if(b.d_nextInputs.size() > 0)
          {
            // Otherwise the first connected pin decides: a device other than Timer is the
            // single-detector activate form, and a logic or count operator is the several-detector
            // form. An even inverter run also lands here, with b already past the inverters.
            ISignalSource src = b.d_nextInputs.iterator().next()
                .getAttachedSource();
            if(src instanceof IDevice && !(src instanceof Timer))
            {
              setSourceActivates(true);
              setSources(Arrays
                  .asList((ILogicOutPin)b.d_nextInputs.iterator().next()));
              custom = false;
            }
            else if((src instanceof ALogicOp) || (src instanceof AIntCompareOp))
            {
              // For AND and OR the detectors are the operator's own inputs; a count operator must
              // be fed by exactly one SumOp whose inputs are the detectors, otherwise the empty
              // set leaves the control custom.
              Set<? extends IOutPin> srcs = ((IControl)src).getInputPin().getConnections();
              if(src instanceof AIntCompareOp)
              {
                Set<? extends IOutPin> origsrcs = ((AIntCompareOp)src).getInputPin().getConnections();
                if(origsrcs.size() == 1 && origsrcs.iterator().next().getAttachedSource() instanceof SumOp)
                  srcs = ((SumOp)origsrcs.iterator().next().getAttachedSource()).getInputPin().getConnections();
                else
                  srcs = Collections.emptySet();
              }
              //make sure the sources are all IDevices (if all inverted,
              //then activates is set to false; if all plain, then activates
              //is set to true; if mixed, then we need to fail)
              if(srcs.size() > 0)
              {
                List<ILogicOutPin> detSrcs = new ArrayList<ILogicOutPin>();
                int inverted = 0;
                int simple = 0;
                // Each input is traced on its own: an odd inverter run counts as inverted, while
                // any other layer run or an end that is not a non-Timer device counts as simple.
                // Two plain detector pins give no inverted and no simple inputs and are accepted
                // as activating; one plain and one inverted give 1 inverted out of 2 and are
                // rejected.
                for(IOutPin out : srcs)
                {
                  DupAccumulation da = accumulateDuplicates(Arrays.asList(out));
                  int type2 = da.getAccumType();
                  if(type2 == DupAccumulation.ACCUM_INVERT && da.d_invertCount % 2 == 1)
                    inverted++;
                  else if(type2 != DupAccumulation.ACCUM_NONE)
                    simple++;
                  if(!da.d_nextInputs.isEmpty())
                  {
                    IOutPin last = da.d_nextInputs.iterator().next();
                    if(last.getAttachedSource() instanceof IDevice && !(last.getAttachedSource() instanceof Timer))
                      detSrcs.add((ILogicOutPin)da.d_nextInputs.iterator().next());
                    else
                      simple++;
                  }
                  else
                    simple++;
                }
                // Accepted only with no simple inputs and either none or all inverted, matching
                // save, which inverts every detector or none.
                if(simple == 0 && (inverted == 0 || inverted == srcs.size()))
                {
                  setSourceActivates(inverted == 0);
                  setSources(detSrcs);
                  int logictype = -1;
                  int logicn = -1;
                  if(src instanceof AndOp)
                    logictype = LOGIC_AND;
                  else if(src instanceof OrOp)
                    logictype = LOGIC_OR;
                  else if(src instanceof IntGreaterThanOp)
                  {
                    logictype = LOGIC_GE;
                    // Reverses save's shift: IntGreaterThanOp(n - 1) reads back as at least getN()
                    // + 1, and IntLessThanOp(n + 1) as no more than getN() - 1.
                    logicn = ((AIntCompareOp)src).getN() + 1;
                  }
                  else if(src instanceof IntLessThanOp)
                  {
                    logictype = LOGIC_LE;
                    logicn = ((AIntCompareOp)src).getN() - 1;
                  }
                  else if(src instanceof IntEqualOp)
                  {
                    logictype = LOGIC_EQ;
                    logicn = ((AIntCompareOp)src).getN();
                  }
                  // A latched logic operator of any other class leaves logictype at -1 and the
                  // control custom.
                  if(logictype != -1)
                  {
                    setLogicType(logictype);
                    if(logicn != -1)
                      setN(logicn);
                    custom = false;
                  }
                }
              }
            }
          }
        }
      }
      if(custom)
        d_input = INPUT_CUSTOM;
    }
  }

  /**
   * Starts a fresh accumulation at srcs and follows it as far as one run of a single layer kind
   * goes.
   */
  private DupAccumulation accumulateDuplicates(Collection<? extends IOutPin> srcs)
  {
    DupAccumulation a = new DupAccumulation(srcs);
    accumulateDuplicates(a);
    return a;
  }

  /**
   * Recursively follows a single connection back through LatchCtrl, NotOp or TimeDelayCtrl,
   * continuing only while each layer matches the kind already gathered: latches are merged,
   * inverters counted and delays summed. It stops at zero or several connections, at any other
   * source, or at a layer of another kind, leaving d_nextInputs at the connections in front of the
   * last layer absorbed; NotOp, NotOp, TimeDelayCtrl ends with an invert count of 2 and
   * d_nextInputs at the delay's output pin.
   */
  private void accumulateDuplicates(DupAccumulation a)
  {
    if(a.d_nextInputs.size() != 1)
      return;
    ISignalSource src = a.d_nextInputs.iterator().next().getAttachedSource();
    if(src instanceof LatchCtrl)
    {
      if(a.getAccumType() == DupAccumulation.ACCUM_NONE || a
        .getAccumType() == DupAccumulation.ACCUM_LATCH)
      {
        a.d_latch = true;
        a.d_nextInputs = ((IControl)src).getInputPin().getConnections();
        accumulateDuplicates(a);
      }
    }
    else if(src instanceof NotOp)
    {
      if(a.getAccumType() == DupAccumulation.ACCUM_NONE || a
        .getAccumType() == DupAccumulation.ACCUM_INVERT)
      {
        a.d_invertCount++;
        a.d_nextInputs = ((IControl)src).getInputPin().getConnections();
        accumulateDuplicates(a);
      }
    }
    else if(src instanceof TimeDelayCtrl)
    {
      if(a.getAccumType() == DupAccumulation.ACCUM_NONE || a
        .getAccumType() == DupAccumulation.ACCUM_TDELAY)
      {
        a.d_delay = a.d_delay.add(((TimeDelayCtrl)src).getTimeDelay());
        a.d_nextInputs = ((IControl)src).getInputPin().getConnections();
        accumulateDuplicates(a);
      }
    }
  }

  /**
   * Result of one accumulateDuplicates walk: which kind of layer run was passed and which
   * connections lie in front of it.
   */
  private static class DupAccumulation
  {
    private boolean d_latch = false;
    private int d_invertCount = 0;
    private UnitDouble d_delay = new UnitDouble(0, SI.SECOND);
    /**
     * Connections still to be examined; accumulateDuplicates replaces them with the input
     * connections of each layer it absorbs.
     */
    private Collection<? extends IOutPin> d_nextInputs;
    private static final int ACCUM_LATCH = 0;
    private static final int ACCUM_INVERT = 1;
    private static final int ACCUM_TDELAY = 2;
    private static final int ACCUM_NONE = 3;

    public DupAccumulation(Collection<? extends IOutPin> conns)
    {
      d_nextInputs = conns;
    }

    /**
     * Reports one kind, with latch taking priority over inversion and inversion over delay; a
     * delay that sums to zero or less reports ACCUM_NONE.
     */
    public int getAccumType()
    {
      if(d_latch)
        return ACCUM_LATCH;
      else if(d_invertCount > 0)
        return ACCUM_INVERT;
      else if(d_delay.getValueNoUnit() > 0d)
        return ACCUM_TDELAY;
      return ACCUM_NONE;
    }
  }
}
