/*
 * Combo box of spray models taken from a SprayModelMgr. It can preselect the first model whose
 * particle description is of a requested type.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.particle.IParticleDesc;

public class SprayModelComboBox extends PyroComboBox<SprayModel>
{
	public SprayModelComboBox(SprayModelMgr mgr)
	{
		super(mgr, SprayModel.class);
	}

	public SprayModelComboBox(SprayModelMgr mgr, SprayModel sprMdl)
	{
		super(mgr, sprMdl, SprayModel.class);
	}
	
	public void selectFirstOfType(Class<? extends IParticleDesc> pdc)
	{
		// select the first spray model which uses the specific particle desc
		for (int i = 0; i < getItemCount(); i++)
		{
			// isAssignableFrom also matches subclasses, so passing a base description type selects
			// the first model whose description has that type or extends it.
			if (pdc.isAssignableFrom(getItemAt(i).getParticle().getDescription().getClass()))
			{
				setSelectedIndex(i);
				return;
			}
		}
		// With no match the first entry is chosen. An empty list leaves the selection as it was.
		if(getItemCount() > 0)
			setSelectedIndex(0);	
	}
}
