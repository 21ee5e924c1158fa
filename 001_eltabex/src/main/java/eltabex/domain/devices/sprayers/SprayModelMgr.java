/*
 * Keeps the collection of spray models and can fill it with two starter models, one built on a
 * fuel particle and one on a water particle.
 */
package eltabex.domain.devices.sprayers;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;

import melvotra.units.UnitDouble;

public class SprayModelMgr extends ADepPyroUniqueMap<SprayModel> {
    static final long serialVersionUID = 1L;

    public SprayModelMgr() {
        super(false);
    }
    
    @Override
    public Class<SprayModel> getType() {
        return SprayModel.class;
    }
    
    public void addDefaults(ParticleList particles) {
        // The particle defaults are added first so the scan below has particles to search.
        particles.addDefaults();

        Particle water = null;
        Particle fuel = null;
        // The scan stops once one of each kind has been seen, so a second water particle found
        // before any fuel replaces the first.
        for (Particle particle : particles) {
            if (particle.isWater()) {
                water = particle;
            } else if (particle.isFuel()) {
                fuel = particle;
            }
            if (water != null && fuel != null) {
                break;
            }
        }

        // The add tasks run at once; if no matching particle was found, null is passed to the
        // model.
        taskAdd(new SprayModel(Intl.__("Fuel Spray"), fuel)).run();
        taskAdd(new SprayModel(Intl.__("Water Spray"), water)).run();
    }
    
    private UnitDouble d_delay;
}
