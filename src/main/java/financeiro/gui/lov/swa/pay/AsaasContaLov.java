/*
 * Provides a lookup field for Asaas accounts. Both constructors run init, which binds the code and
 * name properties, the search screen and the entity class. getObject narrows the selection to
 * AsaasConta.
 */
package financeiro.gui.lov.swa.pay;

import financeiro.gui.consultas.swa.pay.FrameConsultaAsaasConta;
import financeiro.persistencia.tables.asaas.AsaasConta;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class AsaasContaLov extends ObjectLov {

    public AsaasContaLov() {
        super();
        init();
    }

    public AsaasContaLov(Window parent) {
        super(parent);
        init();
    }

    private void init() {
        setFieldCodigo("idAsaasConta");
        setFieldDescricao("nome");
        setTelaConsulta(FrameConsultaAsaasConta.class.getName());
        setClasse(AsaasConta.class);
        setText("int");
    }

    @Override
    public AsaasConta getObject() {
        // The cast matches the class set by setClasse in init.
        return (AsaasConta) super.getObject();
    }
}
