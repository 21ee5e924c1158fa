package melvotra.util;

/**
 * Responders are asked questions: what should we do if this happens? A
 * response is returned to the asker.
 *
 */
public interface IResponder<T> {
        /**
         * Return selector if it is valid, else defaultOutput.
         *
         * @param input selector object
         * @param output default answer
         * @param validOutputs valid responses
         * @return an output: selector if valid, else defaultOutput
         */
	T getResponse(Object input, Object output, T defaultOutput, T ... validOutputs);
}
