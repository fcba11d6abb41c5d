package ralranix.util;

import java.util.List;

import ralranix.data.RampInfo;

/**
 * What RAMP and the CSV writer ask of the program that hosts them.
 */
public interface RampHost {
	List<RampInfo.CSVSpec> getCSVSpecs();
	String getCSVDir();
	int getSamplingInterval();
	void csvEnable(String name, boolean on);
}
