/*
 * Writes an INIT record that places a particle cloud inside its box. A static cloud, meaning a
 * static particle that is not massless, first gets its own PART record under a name taken from the
 * name map, and INIT points to it. Otherwise INIT points to the shared particle by its name. The
 * insertion mode adds either a mass per volume or a periodic insertion interval and mass rate. A
 * cloud with no particle writes nothing.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.PartCloud;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.geometry.objs.AABoxGeom;

public class PartCloudRenderer extends AFDS5UniqueRenderer {

    public PartCloudRenderer(FDSNameMap map) {
        super(map);
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
        pyroTypes.add(PartCloud.class);
    }

    @Override
    protected boolean render(IFDSRecordRenderer renderer, IPyroObject pyro) {
        PartCloud cloud = (PartCloud) pyro;
        // Returning false means nothing was written for this cloud.
        if (cloud.getParticle() == null)
            return false;

        boolean isStatic = isStatic(cloud);

        FDSRenderRecord initRecord = FDS5Const.newRenderRecord("INIT");
        initRecord.setComment(cloud.getName());

        if (isStatic) {
            // A per-cloud PART name keeps the static flag off the shared particle definition.
            String partName = getNameMap().mapToName("PART", cloud, cloud.getParticle().getName());

            FDSRenderRecord partRecord = FDS5Const.newRenderRecord("PART");
            partRecord.setValue("ID", partName);
            partRecord.setValue("STATIC", isStatic,false);

            ParticleRenderer.renderPartDesc(partRecord, cloud.getParticle().getDescription());

            initRecord.setValue("PART_ID", partName);
            // The PART record is rendered before INIT, so the PART_ID in INIT refers to an earlier
            // record.
            renderer.render(partRecord, pyro);
        }
        else {
            // A non-static cloud writes no PART record of its own.
            initRecord.setValue("PART_ID", cloud.getParticle().getName());
        }

        initRecord.setValue("NUMBER_INITIAL_DROPLETS", cloud.getInitDrops().getNumDrops(cloud),false);
        
        renderInsertion(initRecord, cloud.getInsertion());

        AABoxGeom geom = cloud.getGeom();
        renderXB(initRecord, "XB", geom.min, geom.max);
        
        renderer.render(initRecord, pyro);
        
        return true;
    }
    
    private static void renderInsertion(FDSRenderRecord record, PartCloud.IInsertion insertion) {
        // Any other insertion type, including null, adds no insertion items.
        if (insertion instanceof PartCloud.InsertOnce) {
            PartCloud.InsertOnce once = (PartCloud.InsertOnce) insertion;

            record.setValue("MASS_PER_VOLUME", once.massPerVolume, false);
        }
        else if (insertion instanceof PartCloud.InsertPeriodically) {
            PartCloud.InsertPeriodically periodically = (PartCloud.InsertPeriodically) insertion;

            record.setValue("DT_INSERT", periodically.dt, true);
            record.setValue("MASS_PER_TIME", periodically.massPerTime, true);
        }
    }

    private static boolean isStatic(PartCloud cloud) {
        //a particle must not be massless for it to be static
        return cloud.isStatic() && !cloud.getParticle().isMassless();
    }
}
