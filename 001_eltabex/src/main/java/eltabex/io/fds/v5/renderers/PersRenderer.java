/*
 * Renders a Pers as an FDS PERS record holding only the properties that differ from a baseline
 * Pers. The baseline is the predefined entry named by the object's DEFAULT_PROPERTIES when the
 * domain has a person list, and the static DEFAULTS otherwise. Distribution properties are
 * compared in groups of six keys, and addDistRec writes a group's type code and the parameters
 * that type uses whenever any of them differ; the remaining loose properties are compared one by
 * one.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitDouble;
import melvotra.util.Sets;

public class PersRenderer extends AFDS5Renderer{
    /**
     * Baseline used when a Pers names no DEFAULT_PROPERTIES, or when its domain has no person
     * list.
     */
    public static Pers DEFAULTS = new Pers("__defaults__");
    /**
     * Thirty keys in five groups of six: a type code, mean, two parameters, low and high bound, in
     * the same order as the arguments addDistRec takes.
     */
    public static Collection<String> DIST_PROPS = new HashSet<>(Sets.fromArrayHS(
            "DET_EVAC_DIST", "DET_MEAN", "DET_PARA", "DET_PARA2", "DET_LOW", "DET_HIGH",
            "PRE_EVAC_DIST", "PRE_MEAN", "PRE_PARA", "PRE_PARA2", "PRE_LOW", "PRE_HIGH",
            "DIAMETER_DIST", "DIA_MEAN", "DIA_PARA", "DIA_PARA2", "DIA_LOW", "DIA_HIGH",
            "VELOCITY_DIST", "VEL_MEAN", "VEL_PARA", "VEL_PARA2", "VEL_LOW", "VEL_HIGH",
            "TAU_EVAC_DIST", "TAU_MEAN", "TAU_PARA", "TAU_PARA2", "TAU_LOW", "TAU_HIGH"));

    
    /**
     * ID, FYI and DEFAULT_PROPERTIES are written unconditionally by render and removed before
     * diffing; the other nine are written only when they differ.
     */
    public static Collection<String> LOOSE_PROPS = new HashSet<>(Sets.fromArrayHS(
            "ID",
            "FYI",
            "DEFAULT_PROPERTIES",
            "FCONST_A",
            "FCONST_B",
            "L_NON_SP",
            "C_YOUNG",
            "KAPPA",
            "D_TORSO_MEAN",
            "D_SHOULDER_MEAN",
            "TAU_ROT",
            "M_INERTIA"));
    
    public static Collection<String> GLOBAL_PROPS = new HashSet<>(Sets.fromArrayHS(
            "FAC_A_WALL",
            "FAC_B_WALL",
            "LAMBDA_WALL",
            "FC_DAMPING",
            "V_ANGULAR",
            "NOISEME",
            "NOISETH",
            "NOISECM",
            "HUMAN_SMOKE_HEIGHT",
            "TDET_SMOKE_DENS",
            "FED_DOOR_CRIT",
            "SMOKE_MIN_SPEED",
            "DENS_INIT",
            "EVAC_DT_MAX",
            "EVAC_DT_MIN",
            "NOT_RANDOM",
            "COLOR_METHOD",
            "OUTPUT_SPEED",
            "OUTPUT_FED",
            "OUTPUT_CONTACT_FORCE",
            "OUTPUT_TOTAL_FORCE"));
    
    public static Collection<String> GLOBAL_PROPS_SPECIAL = new HashSet<>(Sets.fromArrayHS(
            "AVATAR_COLOR",
            "AVATAR_RGB",
            "DEAD_COLOR",
            "DEAD_RGB"));
    
    @Override public void getPyroTypes(Set<Class<? extends IPyroObject>> out){
        out.add(Pers.class);
    }

    @Override public boolean render(IFDSRecordRenderer recRenderer, IPyroObject obj){
        Pers pers = (Pers)obj;
        
        FDSRenderRecord rec = FDS5Const.newRenderRecord("PERS");
        
        String defaultPropsName = (String)pers.getProp("DEFAULT_PROPERTIES");
        Pers comp = DEFAULTS;
        // A named default replaces DEFAULTS only when the domain has a person list; the name must
        // be a key of PersList.PREDEFINED, which only the assertion checks.
        if(defaultPropsName != null){
            PyroMod mod = pers.getDomain();
            if(mod.getPersList() != null){
                comp = PersList.PREDEFINED.get(defaultPropsName);
                assert comp != null;
            }
        }
        
        rec.setValue("ID", pers.getName());
        
        String fyi = (String)pers.getProp("FYI");
        // An empty FYI is treated like a missing one and left out.
        if(fyi != null && !fyi.isEmpty()){
            rec.setValue("FYI", pers.getProp("FYI"));
        }
        
        // some 'loose' props are always rendered - never diff'ed
        rec.setValue("DEFAULT_PROPERTIES", defaultPropsName != null ? defaultPropsName : "null");
    
        // diff all the distribution props
        Collection<String> diff = Pers.diff(DIST_PROPS, comp, pers);
        // One Pers.diff result covers all five groups; each call passes its keys in addDistRec's
        // parameter order.
        addDistRec(rec, pers, diff, "DET_EVAC_DIST", "DET_MEAN", "DET_PARA", "DET_PARA2", "DET_LOW", "DET_HIGH");
        addDistRec(rec, pers, diff, "PRE_EVAC_DIST", "PRE_MEAN", "PRE_PARA", "PRE_PARA2", "PRE_LOW", "PRE_HIGH");
        addDistRec(rec, pers, diff, "DIAMETER_DIST", "DIA_MEAN", "DIA_PARA", "DIA_PARA2", "DIA_LOW", "DIA_HIGH");
        addDistRec(rec, pers, diff, "VELOCITY_DIST", "VEL_MEAN", "VEL_PARA", "VEL_PARA2", "VEL_LOW", "VEL_HIGH");
        addDistRec(rec, pers, diff, "TAU_EVAC_DIST", "TAU_MEAN", "TAU_PARA", "TAU_PARA2", "TAU_LOW", "TAU_HIGH");
        
        // diff all remaining loose props 
        Collection<String> looseProps = new HashSet<>();
        // Copied into a fresh set so that removing the always-written keys leaves the shared
        // static set untouched.
        looseProps.addAll(LOOSE_PROPS);
        looseProps.removeAll(Arrays.asList("ID", "FYI", "DEFAULT_PROPERTIES"));
        
        Collection<String> looseDiff = Pers.diff(looseProps, comp, pers);
        // Iterates a HashSet, so the order in which these values are set on the record is not
        // fixed.
        for(String propName : looseProps){
            if(looseDiff.contains(propName)){
                rec.setValue(propName, pers.getProp(propName));
            }
        }

        recRenderer.render(rec, obj);
        
        return true;
    }
    
    /**
     * The type code and every parameter are read before the switch, including ones the chosen type
     * ignores; the type code is unboxed to int, so it must be present. Codes outside 0 to 10 write
     * nothing.
     */
    private void addDistRec(FDSRenderRecord rec, Pers pers, Collection<String> diff, String distKey, String meanKey, String para1Key, String para2Key, String lowKey, String highKey){
        int dist = (Integer)pers.getProp(distKey);
        UnitDouble mean = (UnitDouble)pers.getProp(meanKey);
        UnitDouble low = (UnitDouble)pers.getProp(lowKey);
        UnitDouble high = (UnitDouble)pers.getProp(highKey);
        Double para1 = (Double)pers.getProp(para1Key);
        Double para2 = (Double)pers.getProp(para2Key);
        
        // each distribution type renders only the parameters it uses
        switch(dist){
        case 0:
            // Type 0 uses only the mean. In every case the type code itself counts as a change, so
            // switching type rewrites the group even if its parameters match the baseline, while a
            // change to a parameter the type does not use, such as the mean under type 1, writes
            // nothing.
            if(changed(diff, distKey, meanKey)){
                rec.setValue(distKey, dist);
                rec.setValue(meanKey, mean);
            }
            break;
            
        case 1:
            if(changed(diff, distKey, lowKey, highKey)){
                rec.setValue(distKey, dist);
                rec.setValue(lowKey, low);
                rec.setValue(highKey, high);
            }
            break;

        case 2:
            if(changed(diff, distKey, meanKey, para1Key, lowKey, highKey)){
                rec.setValue(distKey, dist);
                rec.setValue(meanKey, mean);
                rec.setValue(para1Key, para1);
                rec.setValue(lowKey, low);
                rec.setValue(highKey, high);
            }
            break;

        case 3:
            // Types 3, 6, 8 and 9 use the same pair of parameters and differ only in the code
            // written.
            if(changed(diff, distKey, para1Key, para2Key)){
                rec.setValue(distKey, dist);
                rec.setValue(para1Key, para1);
                rec.setValue(para2Key, para2);
            }
            break;

        case 4:
            if(changed(diff, distKey, meanKey, para1Key)){
                rec.setValue(distKey, dist);
                rec.setValue(meanKey, mean);
                rec.setValue(para1Key, para1);
            }
            break;

        case 5:
            if(changed(diff, distKey, meanKey, para1Key, highKey)){
                rec.setValue(distKey, dist);
                rec.setValue(meanKey, mean);
                rec.setValue(para1Key, para1);
                rec.setValue(highKey, high);
            }
            break;

        case 6:
            if(changed(diff, distKey, para1Key, para2Key)){
                rec.setValue(distKey, dist);
                rec.setValue(para1Key, para1);
                rec.setValue(para2Key, para2);
            }
            break;

        case 7:
            if(changed(diff, distKey, meanKey, lowKey, highKey)){
                rec.setValue(distKey, dist);
                rec.setValue(meanKey, mean);
                rec.setValue(lowKey, low);
                rec.setValue(highKey, high);
            }
            break;

        case 8:
            if(changed(diff, distKey, para1Key, para2Key)){
                rec.setValue(distKey, dist);
                rec.setValue(para1Key, para1);
                rec.setValue(para2Key, para2);
            }
            break;
            
        case 9:
            if(changed(diff, distKey, para1Key, para2Key)){
                rec.setValue(distKey, dist);
                rec.setValue(para1Key, para1);
                rec.setValue(para2Key, para2);
            }
            break;

        case 10:
            if(changed(diff, distKey, para1Key)){
                rec.setValue(distKey, dist);
                rec.setValue(para1Key, para1);
            }
            break;
        }
    }

    /**
     * Returns true as soon as any given key is in the diff; with no keys it returns false.
     */
    private boolean changed(Collection<String> diff, String... key){
        for(String k : key){
            if(diff.contains(k)){
                return true;
            }
        }
        
        return false;
    }
}
