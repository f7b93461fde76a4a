/*
 * Lays out a two-column panel showing, from top to bottom, a pilot dominance reading, a multipath
 * power reading and the chart passed in. Each value sits in column 0 and its unit in column 1. The
 * value and unit labels are DynamicLabels registered with the analyzer through addLabel, which
 * returns the label so it can be added directly. Their formatValue methods call the subclass's
 * abstract getters and limit checks to pick the text and a pass or fail color.
 */
package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.measurement.Measurement;
import britevan.util.Resources;
import britevan.util.Text;

import javax.swing.JPanel;

public abstract class TopNPanel extends JPanel {

    /**
     * Used only for its unit string, which is shown after each reading.
     */
    static final DecibelStrategy dbStrategy0 = new DecibelStrategy(0, false);

    public TopNPanel(TopNChart chart, TraceAnalyzer analyzer) {

        // Access resources
        final Resources resources = Resources.getResources("britevan.gui.topn");

        // Set layout for left column of info
        final TableLayout tableLayout = new TableLayout(new float[][]{
                {-1, 16},
                {}
        });
        // Starts at -1 and is incremented before each insertRow, so it always indexes the row just
        // inserted and the components added right after it.
        int row = -1;
        setLayout(tableLayout);
        row++; tableLayout.insertRow(row, 5);

        // Row for the title

        row++; tableLayout.insertRow(row, -2);
        add(new ELabel(Text.Pilot, resources.getColor("label.color"), resources.getFont("label.font"), ELabel.CENTER, ELabel.CENTER),
                TableLayoutConstraints.newSpan(0, row, 0, row));

        row++; tableLayout.insertRow(row, -2);
        add(new ELabel(Text.Dominance, resources.getColor("label.color"), resources.getFont("label.font"), ELabel.CENTER, ELabel.CENTER),
                TableLayoutConstraints.newSpan(0, row, 1, row));

        row++; tableLayout.insertRow(row, -2);

        // Row for the value
        add(analyzer.addLabel(new DynamicLabel(ELabel.RIGHT, resources.getColor("label.color"), resources.getFont("value.font")) {
            protected String formatValue(Measurement measure) {

                // The color is recomputed on every update, so a reading that crosses the limit
                // switches between the pass and fail colors.
                if (isPilotDominanceAboveLimit(measure))
                    setAttributes(resources.getColor("value.color.pass"), resources.getFont("value.font"));
                else
                    setAttributes(resources.getColor("value.color.fail"), resources.getFont("value.font"));

                // A dominance of -1 is shown as the text "< 0" instead of being formatted.
                if (getPilotDominance(measure) == -1) {
                    return "< 0";
                }
                else {
                    // Only element 0 of the formatted pair is shown, because the unit sits in the
                    // next column.
                    return new DecibelStrategy(1, false).formatWithUnits(getPilotDominance(measure), new String[2])[0];
                }

            }

        }), TableLayoutConstraints.newCell(0, row));


        add(analyzer.addLabel(new DynamicLabel(ELabel.LEFT, resources.getColor("label.color"), resources.getFont("value.font")) {
            protected String formatValue(Measurement measure) {

                // The leading space separates the unit from the right-aligned value in column 0.
                return new StringBuffer(" ").append(dbStrategy0.getUnitString()).toString();

            }

        }), TableLayoutConstraints.newCell(1, row));


        row++; tableLayout.insertRow(row, 5);

        row++; tableLayout.insertRow(row, -2);
        add(new ELabel(Text.Multipath, resources.getColor("label.color"), resources.getFont("label.font"), ELabel.CENTER, ELabel.CENTER),
                TableLayoutConstraints.newSpan(0, row, 1, row));

        row++; tableLayout.insertRow(row, -2);
        add(new ELabel(Text.Power, resources.getColor("label.color"), resources.getFont("label.font"), ELabel.CENTER, ELabel.CENTER),
                TableLayoutConstraints.newSpan(0, row, 1, row));

        row++; tableLayout.insertRow(row, -2);

        // Row for the value
        add(analyzer.addLabel(new DynamicLabel(ELabel.RIGHT, resources.getColor("label.color"), resources.getFont("value.font")) {
            protected String formatValue(Measurement measure) {

                if (isMultipathPowerBelowLimit(measure))
                    setAttributes(resources.getColor("value.color.pass"), resources.getFont("value.font"));
                else
                    setAttributes(resources.getColor("value.color.fail"), resources.getFont("value.font"));

                // Unlike dominance, no -1 case is checked here; the value is always formatted,
                // with 2 passed to DecibelStrategy instead of 1.
                return new DecibelStrategy(2, false).formatWithUnits(getMultipathPower(measure), new String[2])[0];
            }

        }), TableLayoutConstraints.newCell(0, row));


        add(analyzer.addLabel(new DynamicLabel(ELabel.LEFT, resources.getColor("label.color"), resources.getFont("value.font")) {
            protected String formatValue(Measurement measure) {

                return new StringBuffer(" ").append(dbStrategy0.getUnitString()).toString();

            }

        }), TableLayoutConstraints.newCell(1, row));


        row++; tableLayout.insertRow(row, 5);

        // Row for the trace
        row++; tableLayout.insertRow(row, -1);
        // The chart spans both columns in the last row.
        add(chart, TableLayoutConstraints.newSpan(0, row, 1, row));


    }

    public ELabel addAnalyzerLabel(TraceAnalyzer analyzer, ELabel label) {

        // Returns whatever the analyzer's addLabel returns, as the constructor relies on when it
        // adds its labels.
        return analyzer.addLabel(label);

    }

    /**
     * A return of -1 makes the dominance label show "< 0".
     */
    public abstract int getPilotDominance(Measurement measure);

    public abstract boolean isPilotDominanceAboveLimit(Measurement measure);

    public abstract int getMultipathPower(Measurement measure);

    public abstract boolean isMultipathPowerBelowLimit(Measurement measure);



}
