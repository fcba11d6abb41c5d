package xmodel.util;

import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Label;

/**
 * A line chart whose legend items show and hide their series when clicked; the click handler
 * hears of each such change.
 */
public class MLineChart<X, Y> extends LineChart<X, Y> {

	private Runnable clickHandler = null;

	public MLineChart(Axis<X> xAxis, Axis<Y> yAxis) {
		super(xAxis, yAxis);
	}

	public void setClickHandler(Runnable clickHandler) {
		this.clickHandler = clickHandler;
	}

	/**
	 * Makes the legend items toggle their series.
	 */
	public void initChart() {
		setOnMouseClicked(event -> {
			for (Node node = event.getPickResult().getIntersectedNode(); node != null && node != this; node = node.getParent()) {
				if (node instanceof Label && node.getStyleClass().contains("chart-legend-item")) {
					String name = ((Label) node).getText();
					for (Series<X, Y> series : getData())
						if (series.getName().equals(name))
							setVisible(series, !series.getNode().isVisible());
					if (clickHandler != null)
						clickHandler.run();
					return;
				}
			}
		});
	}

	public void setVisible(Series<X, Y> series, boolean visible) {
		series.getNode().setVisible(visible);
		for (Data<X, Y> data : series.getData())
			if (data.getNode() != null)
				data.getNode().setVisible(visible);
	}
}
