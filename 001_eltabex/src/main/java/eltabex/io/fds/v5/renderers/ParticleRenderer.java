/*
 * Turns a Particle into one multi-line FDS PART record: an ID from the name map, FYI, the fields
 * of whichever particle description kind it holds, and any custom props. renderPartDesc dispatches
 * on the description type, and each kind adds its flag on top of the shared generic fields for
 * output, coloring, size distribution, thermal properties and pyrolysis. shouldRenderDependendedOn
 * uses the dependency snapshot to decide whether a particle referenced by others must still be
 * emitted.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.common.ParticleQuantityMap;

public class ParticleRenderer extends AFDS5UniqueRenderer{

    public ParticleRenderer(FDSNameMap nameMap){
        super(nameMap);
    }

    @Override public void getPyroTypes(Set<Class<? extends IPyroObject>> out){
        out.add(Particle.class);
    }

    /**
     * A particle with mass used only by static PartClouds is not rendered on their account; any
     * other dependent, a non-static PartCloud, or a massless particle's PartCloud is enough.
     */
    @Override public boolean shouldRenderDependendedOn(IPyroObject obj, DepSnapshot snapshot){
        // make sure there is 1 or more dependents requiring the rendering of this object
        // (a dependent is considered to require the rendering of this object if:
        //      -> the dependent is not a PartCloud OR
        //      -> the dependent is a PartCloud but is not static (according to
        //         PartCloud::isStatic())
        
        for(IDirectDependent dep : snapshot.getDependents(obj)){
            // A static PartCloud only causes rendering when the particle is a tracer; otherwise
            // the loop moves on to the next dependent, and it returns false once none is left,
            // including when there are no dependents at all.
            if(dep instanceof PartCloud){
                if(!((PartCloud)dep).isStatic() || ((Particle)obj).getDescription() instanceof TracerPartDesc){
                    return true;
                }
                
                continue;
            }
            
            return true;
        }
        
        return false;
    }

    @Override public boolean render(IFDSRecordRenderer recRenderer, IPyroObject obj){
        Particle d = (Particle)obj;
        
        FDSRenderRecord rec = FDS5Const.newRenderRecord("PART");
        
        rec.setValue("ID", getNameMap().mapToName("PART", d));
        rec.setValue("FYI", d.getFYI(), false);
        
        renderPartDesc(rec, d.getDescription());
        renderCustomFDSProps(rec, d.getCustomFDSProps());
        
        // Multi-line output is switched on only between push and pop, so the earlier render
        // settings are restored for whatever is rendered after this record.
        recRenderer.props().pushProps();
        recRenderer.props().setRenderMultiLine(true);
        recRenderer.render(rec, obj);
        recRenderer.props().popProps();
        
        return true;
    }

    public static void renderPartDesc(FDSRenderRecord rec, IParticleDesc desc){
        // Water and fuel descriptions are also passed to renderGeneric, so they are
        // GenericPartDesc subtypes; their checks must stay ahead of the generic branch or they
        // would lose their WATER or FUEL flag. A null or unrecognised description adds no fields.
        if(desc instanceof TracerPartDesc){
            renderTracer(rec, (TracerPartDesc)desc);
        }else if(desc instanceof FuelPartDesc){
            renderFuel(rec, (FuelPartDesc)desc);
        }else if(desc instanceof WaterPartDesc){
            renderWater(rec, (WaterPartDesc)desc);
        }else if(desc instanceof GenericPartDesc){
            renderGeneric(rec, (GenericPartDesc)desc);
        }
    }

    private static void renderTracer(FDSRenderRecord rec, TracerPartDesc tracer){
        rec.setValue("MASSLESS", true, true);
        
        if(tracer.d_color != null){
            renderColor(rec, true, tracer.d_color, "RGB", "COLOR", null);
        }
        
        // Tracers pass 1 as the default sampling factor and generic particles pass 10;
        // renderOutput writes SAMPLING_FACTOR only when the value differs, so a tracer with factor
        // 1 leaves it out while a generic particle with factor 1 writes it.
        renderOutput(rec, tracer.d_output, 1);
    }
    
    private static void renderWater(FDSRenderRecord rec, WaterPartDesc water){
        rec.setValue("WATER", true, true);
        renderGeneric(rec, water);
    }
    
    private static void renderFuel(FDSRenderRecord rec, FuelPartDesc fuel){
        rec.setValue("FUEL", true, true);
        renderGeneric(rec, fuel);
    }
    
    /**
     * Shared by water and fuel descriptions after their flag is set; every sub-object except the
     * coloring is dereferenced without a null check, so each must be present.
     */
    private static void renderGeneric(FDSRenderRecord rec, GenericPartDesc desc){
        renderOutput(rec, desc.d_output, 10);
        renderColoring(rec, desc.d_coloring);
        renderSizeDist(rec, desc.d_sizeDist);
        renderThemalProps(rec, desc.d_thermalProps);
        renderPyrolysis(rec, desc.d_pyrolysis);
    }
    
    private static void renderThemalProps(FDSRenderRecord rec, ThermalProps props){
        rec.setValue("INITIAL_TEMPERATURE", props.d_initTemp, false);
        rec.setValue("DENSITY", props.d_density, false);
        rec.setValue("SPECIFIC_HEAT", props.d_specificHeat, false);
    }
    
    private static void renderPyrolysis(FDSRenderRecord rec, Pyrolysis pyrolysis){
        rec.setValue("MELTING_TEMPERATURE", pyrolysis.d_meltingTemp, false);
        // EVAPORATE is written for both outcomes; the vaporization fields follow only when it is
        // true, and SPEC_ID also needs a vaporization species.
        rec.setValue("EVAPORATE", pyrolysis.evaporates(), false);
        if(pyrolysis.evaporates()){
            rec.setValue("VAPORIZATION_TEMPERATURE", pyrolysis.d_vapTemp, false);
            rec.setValue("HEAT_OF_VAPORIZATION", pyrolysis.d_heatOfVap, false);
            if(pyrolysis.getVaporizationSpecies() != null){
                rec.setValue("SPEC_ID", pyrolysis.getVaporizationSpecies().getName(), false);
            }
        }

        // Only the fuel variant of pyrolysis carries a heat of combustion.
        if(pyrolysis instanceof FuelPyrolysis){
            rec.setValue("HEAT_OF_COMBUSTION", ((FuelPyrolysis)pyrolysis).d_heatOfCombustion, false);
        }
    }
    
    private static void renderColoring(FDSRenderRecord rec, IColoring coloring){
        if(coloring == null){
            return;
        }
        
        if(coloring instanceof ConstColoring){
            renderColor(rec, true, ((ConstColoring)coloring).d_color, "RGB", "COLOR", null);
        }else if(coloring instanceof DropletColoring){
            // Each quantity id is translated through ParticleQuantityMap, and the list keeps the
            // set's iteration order; an empty set yields an empty QUANTITIES list. Coloring types
            // other than these two add nothing.
            Set<Integer> qIds = ((DropletColoring)coloring).d_properties;
            List<String> fdsQuants = new ArrayList<>(qIds.size());
            for(Integer id : qIds){
                fdsQuants.add(ParticleQuantityMap.getFDSVal(id));
            }
            
            rec.setValue("QUANTITIES", fdsQuants, false);
        }
    }
    
    private static void renderSizeDist(FDSRenderRecord rec, SizeDistribution dist){
        rec.setValue("DIAMETER", dist.d_medianDiameter, false);
        // DIAMETER is written for both kinds; any type that is not Constant is cast to
        // RosinRammler, so those two must be the only kinds, and only RosinRammler adds the spread
        // and the diameter bounds.
        if(dist.d_type instanceof SizeDistribution.Constant){
            rec.setValue("MONODISPERSE", true, false);
        }else{ // Rosin-Rammler
            SizeDistribution.RosinRammler rosin = (SizeDistribution.RosinRammler)dist.d_type;
            rec.setValue("MONODISPERSE", false, false);
            rec.setValue("GAMMA_D", rosin.d_gammaD, false);
            rec.setValue("MINIMUM_DIAMETER", rosin.d_minDiameter, false);
            rec.setValue("MAXIMUM_DIAMETER", rosin.d_maxDiameter, false);
            rec.setValue("SIGMA_D", rosin.d_sigma, false);
        }
    }
    
    private static void renderOutput(FDSRenderRecord rec, Output o, int defaultSampling){
        rec.setValue("AGE", o.d_age, false);
        if(o.d_samplingFactor != defaultSampling){
            rec.setValue("SAMPLING_FACTOR", o.d_samplingFactor, false);
        }
    }
}
