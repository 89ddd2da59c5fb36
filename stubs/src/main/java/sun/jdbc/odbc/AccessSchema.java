/*
 * Part of the stand-in for the JDBC-ODBC bridge and MS Access driver (see JdbcOdbcDriver): the
 * ALTER TABLE changes that neither UCanAccess nor Jackcess can make on an existing table (drop a
 * column, an index or a relationship; make a column required; add a named primary key or unique
 * index; add an AutoNumber column, which numbers the rows there are). Jackcess can only add to a
 * table, so the .mdb file is written anew with the change: every table with its columns, rows and
 * indexes, and the relationships. Saved queries and forms are not copied (the office databases the
 * stand-in makes have none).
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import io.github.spannm.jackcess.Column;
import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Index;
import io.github.spannm.jackcess.IndexBuilder;
import io.github.spannm.jackcess.PropertyMap;
import io.github.spannm.jackcess.Relationship;
import io.github.spannm.jackcess.RelationshipBuilder;
import io.github.spannm.jackcess.Row;
import io.github.spannm.jackcess.Table;
import io.github.spannm.jackcess.TableBuilder;

final class AccessSchema {

    /** The table changed and at most one change of each kind (null: none). */
    private final String table;
    String dropColumn;
    String requiredColumn;
    String dropConstraint;
    String addCounter;
    IndexBuilder addIndex;

    AccessSchema(String table) {
        this.table = table;
    }

    /** Writes the file anew with this change; the file stays as it was when the change fails. */
    void apply(File file) throws SQLException {
        File copy = new File(file.getPath() + ".tmp");
        copy.delete();
        try (Database from = DatabaseBuilder.open(file); Database to = DatabaseBuilder.create(from.getFileFormat(), copy)) {
            if (from.getTable(table) == null) {
                throw AccessConnection.missingTable(table, null);
            }
            int found = 0;
            for (Table source : from) {
                boolean isChanged = source.getName().equalsIgnoreCase(table);
                TableBuilder builder = new TableBuilder(source.getName());
                for (Column column : source.getColumns()) {
                    if (isChanged && column.getName().equalsIgnoreCase(dropColumn)) {
                        found++;
                        continue;
                    }
                    ColumnBuilder columnBuilder = new ColumnBuilder(column.getName()).withFromColumn(column);
                    if (isChanged && column.getName().equalsIgnoreCase(requiredColumn)) {
                        columnBuilder.withProperty(PropertyMap.REQUIRED_PROP, true);
                        found++;
                    }
                    builder.addColumn(columnBuilder);
                }
                if (isChanged && addCounter != null) {
                    builder.addColumn(new ColumnBuilder(addCounter, DataType.LONG).withAutoNumber(true));
                    found++;
                }
                for (Index index : source.getIndexes()) {
                    List<String> columns = index.getColumns().stream().map(Index.Column::getName).collect(Collectors.toList());
                    if (isChanged && dropColumn != null && columns.stream().anyMatch(dropColumn::equalsIgnoreCase)) {
                        throw new SQLException("Cannot delete a field that is part of an index or relationship: " + dropColumn);
                    }
                    if (index.isForeignKey()) {
                        continue; // made again with its relationship
                    }
                    if (isChanged && index.getName().equalsIgnoreCase(dropConstraint)) {
                        found++;
                        continue;
                    }
                    IndexBuilder indexBuilder = new IndexBuilder(index.getName()).withColumns(columns);
                    if (index.isPrimaryKey()) {
                        indexBuilder.withPrimaryKey();
                    } else if (index.isUnique()) {
                        indexBuilder.withUnique();
                    }
                    builder.addIndex(indexBuilder);
                }
                if (isChanged && addIndex != null) {
                    if (addIndex.isPrimaryKey() && source.getIndexes().stream().anyMatch(Index::isPrimaryKey)) {
                        throw new SQLException("Table '" + table + "' already has a primary key.");
                    }
                    builder.addIndex(addIndex);
                    found++;
                }
                Table target = builder.toTable(to);
                target.setAllowAutoNumberInsert(true);
                for (Row row : source) {
                    target.addRowFromMap(row);
                }
            }
            for (Relationship relationship : from.getRelationships()) {
                if (relationship.getName().equalsIgnoreCase(dropConstraint)
                        && (relationship.getFromTable().getName().equalsIgnoreCase(table)
                        || relationship.getToTable().getName().equalsIgnoreCase(table))) {
                    found++;
                    continue;
                }
                RelationshipBuilder builder = new RelationshipBuilder(relationship.getFromTable().getName(),
                    relationship.getToTable().getName()).withName(relationship.getName());
                for (int i = 0; i < relationship.getFromColumns().size(); i++) {
                    builder.addColumns(relationship.getFromColumns().get(i).getName(),
                        relationship.getToColumns().get(i).getName());
                }
                if (relationship.hasReferentialIntegrity()) {
                    builder.withReferentialIntegrity();
                }
                builder.toRelationship(to);
            }
            if (found == 0) {
                throw new SQLException("The database engine cannot find '" + (dropColumn != null ? dropColumn
                    : requiredColumn != null ? requiredColumn : dropConstraint) + "' in table '" + table + "'.");
            }
        } catch (IOException | RuntimeException e) {
            copy.delete();
            throw new SQLException(e.getMessage(), e);
        } catch (SQLException e) {
            copy.delete();
            throw e;
        }
        try {
            Files.move(copy.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
