/*
 * Builds a plain SELECT statement for the given columns of one table. Each name is wrapped in the
 * driver's identifier quote string, and escape doubles any quote inside a name. Columns are always
 * table-qualified, and also schema-qualified when a schema is given.
 */
package com.pb.spectrum.smartdq.matching.source;

import java.util.List;

public class QueryUtil
{
	private static final String SELECT = "Select ";
	/**
	 * Each %s%s%s triple is quote, name, quote, and the dots join the triples into table.column or
	 * schema.table.column.
	 */
	private static final String COLUMN_NAME_WITHOUT_SCHEMA = "%s%s%s.%s%s%s";
	private static final String TABLE_NAME_WITHOUT_SCHEMA = "From %s%s%s";
	private static final String COLUMN_NAME_WITH_SCHEMA = "%s%s%s.%s%s%s.%s%s%s";
	private static final String TABLE_NAME_WITH_SCHEMA = " From %s%s%s.%s%s%s";
	
	/**
	 * With columns [a, b], table T, schema S and a double-quote character as the quote string, the
	 * result is Select "S"."T"."a" , "S"."T"."b" From "S"."T". Columns keep their list order.
	 */
	public static String buildQuery(List<String> columns, String tableName, String schema, String identifierQuoteString)  {
		String quotedSchema = escape(schema, identifierQuoteString);
		String quotedTableName = escape(tableName, identifierQuoteString);

		StringBuilder finalQuery = new StringBuilder(SELECT);
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0)
				finalQuery.append(" , ");
			String column = escape(columns.get(i), identifierQuoteString);
			if (schema != null) {
				finalQuery.append(String.format(COLUMN_NAME_WITH_SCHEMA, new Object[] { identifierQuoteString, quotedSchema, identifierQuoteString, identifierQuoteString, quotedTableName, identifierQuoteString, 
						identifierQuoteString, column, identifierQuoteString }));
			}
			else		{
				finalQuery.append(String.format(COLUMN_NAME_WITHOUT_SCHEMA, new Object[] { identifierQuoteString, quotedTableName, identifierQuoteString, identifierQuoteString,column,identifierQuoteString }));
			}
		}
		if (schema != null)
			finalQuery.append(String.format(TABLE_NAME_WITH_SCHEMA, new Object[] { identifierQuoteString, quotedSchema, identifierQuoteString,identifierQuoteString,quotedTableName,identifierQuoteString }));
		else {
			finalQuery.append(String.format(TABLE_NAME_WITHOUT_SCHEMA, new Object[] { identifierQuoteString, quotedTableName, identifierQuoteString }));
		}

		return finalQuery.toString();
	}

	// Doubles embedded quote characters so an identifier cannot break out of its quoting
	private static String escape(String identifier, String identifierQuoteString) {
		// JDBC reports a blank quote string when the driver does not quote identifiers, so names
		// are then left as they are.
		if (identifier == null || identifierQuoteString == null || identifierQuoteString.trim().isEmpty())
			return identifier;
		return identifier.replace(identifierQuoteString, identifierQuoteString + identifierQuoteString);
	}
}
