/*
 * Fills the input fields of sink records with the IDs of the CTRL or DEVC records made for their
 * sources. generateRecord creates or reuses one record and ID for each group of a source's output
 * pins, markForInputRetrieval queues sink records, and renderConnections resolves each queued
 * input pin through no-op controls, writes the IDs and renders the record. Sources must be
 * registered before the flush that renders their sinks, because unregistered pins are dropped.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.IControl;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;

public class PinConnectionRenderer extends AFDS5Renderer{
    /**
     * Stores, for each output pin, the record created for its source and the ID assigned to it.
     */
    private static class OutputRetrieval{
        public final FDSRenderRecord rec;
        public final String recType;
        public final String id;
        
        public OutputRetrieval(FDSRenderRecord rec, String recType, String id){
            this.rec = rec;
            this.recType = recType;
            this.id = id;
        }
    }
    
    private static class InputRetrieval{
        public final IInPin pin;
        public final FDSRenderRecord rec;
        public final String ctrlInputKey;
        public final String devcInputKey;
        
        public InputRetrieval(IInPin pin, FDSRenderRecord rec, String ctrlInputKey, String devcInputKey){
            this.pin = pin;
            this.rec = rec;
            this.ctrlInputKey = ctrlInputKey;
            this.devcInputKey = devcInputKey;
        }
    }
    
    private final FDSNameMap d_nameMap;
    private final Map<IOutPin, OutputRetrieval> d_outPinMap;
    private final List<InputRetrieval> d_inPinRetrievals;
    
    public PinConnectionRenderer(FDSNameMap nameMap){
        d_outPinMap = new HashMap<>();
        d_inPinRetrievals = new ArrayList<>();
        d_nameMap = nameMap;
    }
    
    public Pair<FDSRenderRecord, Boolean> generateRecord(String recType, String idKey, IOutPin ... outputPins){
        assert recType.equals("CTRL") || recType.equals("DEVC");
        assert outputPins.length > 0;
        
        // check if we have already created this record, in which case we can just return the existing one
        OutputRetrieval or = d_outPinMap.get(outputPins[0]);
        if(or != null){
            return new Pair<>(or.rec, false);
        }
        
        ISignalSource source = outputPins[0].getAttachedSource();
        // The record type serves as the fallback name when the source is unnamed; the name map
        // then produces the ID from it.
        String name = getOutPinName(outputPins, recType);
        String id = d_nameMap.generateName(recType, name);
        
        FDSRenderRecord rec = FDS5Const.newRenderRecord(recType);
        rec.setValue(idKey, id);
    
        OutputRetrieval outputRetrieval = new OutputRetrieval(rec, recType, id);
        
        for(IOutPin outPin : outputPins){
            assert outPin.getAttachedSource() == source;
            
            d_outPinMap.put(outPin, outputRetrieval);
        }
        
        return new Pair<>(rec, true);
    }
    
    public String getID(IOutPin outPin){
        // The pin must have gone through generateRecord first; otherwise the lookup returns null
        // and dereferencing it throws.
        return d_outPinMap.get(outPin).id;
    }
    
    public void markForInputRetrieval(IInPin inPin, FDSRenderRecord rec, String ctrlInputKey, String devcInputKey){
        d_inPinRetrievals.add(new InputRetrieval(inPin, rec, ctrlInputKey, devcInputKey));
    }
    
    public boolean renderConnections(IFDSRecordRenderer out, IPyroObject refObject){
        for(InputRetrieval ir : d_inPinRetrievals){
            List<OutputRetrieval> outputs = getConnectedPinRecords(ir.pin);
            
            // Several sources are written as one list under the CTRL key, which must equal the
            // DEVC key because the sources may be of either type.
            if(outputs.size() > 1){
                assert ir.ctrlInputKey.equals(ir.devcInputKey);

                List<String> ids = getConnectedIDs(outputs);

                ir.rec.setValue(ir.ctrlInputKey, ids);
            }else if(outputs.size() == 1){
                OutputRetrieval outputRetrieval = outputs.iterator().next();
                String inputKey;
                if(outputRetrieval.recType.equals("CTRL")){
                    inputKey = ir.ctrlInputKey;
                }else{
                    inputKey = ir.devcInputKey;
                }

                Object value;
                FDSRecordSpec spec = ir.rec.getSpec();
                // A single ID is wrapped in a one-element list when the record spec declares the
                // field as a list, and is set as a plain string otherwise.
                if(spec.fields.get(inputKey) instanceof FDSRecordSpec.ListFld){
                    value = Arrays.asList(outputRetrieval.id);
                }else{
                    value = outputRetrieval.id;
                }
                
                ir.rec.setValue(inputKey, value);
            }
            
            IPyroObject obj;
            
            // An input with no registered sources gets no input value, but its record is still
            // rendered; with no reference object the record is attributed to the pin's sink.
            if(refObject == null){
                obj = ir.pin.getAttachedSink();
            }else{
                obj = refObject;
            }
            
            out.render(ir.rec, obj);
        }
        
        // Clearing the queue makes a second call render nothing and return false; the out-pin map
        // is kept.
        boolean rendered = !d_inPinRetrievals.isEmpty();
        d_inPinRetrievals.clear();
        
        return rendered;
    }
    
    private List<String> getConnectedIDs(List<OutputRetrieval> or){
        // Pins of one source registered together share an OutputRetrieval, so their ID would
        // repeat; the linked set drops repeats while keeping first-seen order.
        Set<String> retSet = new LinkedHashSet<>(or.size());
        
        for(OutputRetrieval input : or){
            retSet.add(input.id);
        }
        
        return new ArrayList<>(retSet);
    }
    
    private List<OutputRetrieval> getConnectedPinRecords(IInPin inPin){
        Set<IOutPin> outputs = finalizeInputs(inPin);
        
        List<OutputRetrieval> retrievals = new ArrayList<>(outputs.size());
        
        for(IOutPin outPin : outputs){
            OutputRetrieval retrieval = d_outPinMap.get(outPin);
            
            // Connected pins never passed to generateRecord are dropped, which can leave the list
            // empty.
            if(retrieval != null){
                retrievals.add(retrieval);
            }
        }
        
        return retrievals;
    }

    public static void finalizeInputs(IInPin inPin, Set<IOutPin> dest){
        for(IOutPin potentialSource : inPin.getConnections()){
            // if potentialSource is a no-op, continue down that path
            if(potentialSource.getAttachedSource() instanceof IControl &&
                    ((IControl)potentialSource.getAttachedSource()).isNoop()){
                IControl noopCtrl = (IControl)potentialSource.getAttachedSource();

                // check if the no-op's input has the right type and add its inputs if it does,
                // otherwise skip it
                boolean skip = true;
                for(IOutPin src : noopCtrl.getInputPin().getConnections()){
                    if(inPin.isCompatible(src)){
                        skip = false;
                        break;
                    }
                }

                if(!skip){
                    finalizeInputs(noopCtrl.getInputPin(), dest);
                }
            }else{
                dest.add(potentialSource);
            }
        }
    }

    public static Set<IOutPin> finalizeInputs(IInPin inPin){
        Set<IOutPin> finalConnections = new LinkedIdentityHashSet<>();
        finalizeInputs(inPin, finalConnections);
        
        return finalConnections;
    }
    
    public static String getOutPinName(IOutPin[] outPins, String defaultName){
        String name = defaultName;
        
        ISignalSource source = outPins[0].getAttachedSource();
        if(source instanceof INamed){
            name = ((INamed)source).getName();
        }

        // A suffix names the first pin when the group covers only part of the source's outputs: a
        // source named c1 with three outputs, rendered for one pin p, gives c1->p, while a group
        // of all three gives c1.
        if(source.getOutputPins().size() > outPins.length){
            name += "->" + outPins[0].getName();
        }

        return name;
    }

    @Override public void getPyroTypes(Set<Class<? extends IPyroObject>> out){
        out.add(IPyroObject.class);
    }

    @Override public boolean shouldRenderDependendedOn(IPyroObject obj, DepSnapshot snapshot){
        return false;
    }

    @Override public boolean render(IFDSRecordRenderer out, Collection<? extends IPyroObject> objs){
        return renderConnections(out, null);
    }
}
