package me.sinu.thulika.entity;

import org.encog.ml.data.MLData;
import org.encog.neural.NeuralNetworkError;
import org.encog.neural.som.SOM;
import org.encog.util.EngineArray;

public class MultiSOM extends SOM 
{

	private static final long serialVersionUID = 5704311758898534270L;

	/**
	 * Construct a SOM with the specified input and output counts.
	 * 
	 * @param inputCount
	 *            The input count.
	 * @param outputCount
	 *            The output count.
	 */
	public MultiSOM(final int inputCount, final int outputCount) {
		super(inputCount, outputCount);
		
	}

	/**
	 * Determine the neurons whose weight vectors have the smallest Euclidean
	 * distance from the input pattern, closest first.
	 * 
	 * @param pattern
	 *            The input pattern.
	 * @param count
	 *            The number of matches to return.
	 * @return The indexes of the closest neurons; unfilled slots are -1.
	 */
	public int[] matches(final MLData pattern, int count) {
		final int result[] = new int[count];
		final double min[] = new double[count];
		

		// Input shorter than the input count is accepted. Only longer input is rejected.
		if (pattern.size() > getInputCount())
			throw new NeuralNetworkError("Can't classify SOM with input size of " 
					+ getInputCount() + " with input data of count " + pattern.size());
		

		
		final double weights[][] = getWeights().getData();
		double input[] = pattern.getData();

		// init every slot as empty
		for( int i=0; i < count; ++i )
		{
			min[i] = Double.POSITIVE_INFINITY;
			result[i] = -1;
		}
				

		// process each neuron
		for (int i = 0; i < getOutputCount(); i++) {
		  
			final double distance = EngineArray.euclideanDistance(input,
					weights[i]);
			
			for( int j = 0; j < count; ++j )
			{
				// Strict less-than means that on a tie the earlier neuron keeps the better slot.
				if (distance < min[j]) {
					// Shifts worse matches down one slot, and the last one drops off.
					for( int l=count-1;l>j; --l )
					{
						min[l] = min[l-1];
						result[l] = result[l-1];
					}
					min[j] = distance;
					result[j] = i;
					break;
				}

			}

		}

		return result;
	}

	

}
