/*
 * A panel of three buttons, Adicionar, Editar and Remover, each wired to a hook method that
 * subclasses fill in; PanelEdit overrides all three to run its own add, edit and remove. The
 * buttons sit in three adjacent grid cells and are exposed through getters so a caller can hide or
 * change them.
 */
package base.gui.components.panel;

import base.gui.Botao;

import java.awt.Window;

import jdaap.gui.components.panel.Panel;

/**
 * The Adicionar, Editar and Remover buttons of a list, calling adicionarAction, editarAction and
 * removerAction.
 */
public abstract class PanelEditButtons extends Panel {

	private static final long serialVersionUID = 1L;

	protected Window owner;
	protected Botao btAdicionar;
	protected Botao btEditar;
	protected Botao btRemover;

	public PanelEditButtons(Window owner) {
		this.owner = owner;
		btAdicionar = new Botao(owner, "Adicionar", "adicionar_20.png");
		btEditar = new Botao(owner, "Editar", "editar_20.png");
		btRemover = new Botao(owner, "Remover", "remover_20.png");
		btAdicionar.addActionListener(e -> adicionarAction());
		btEditar.addActionListener(e -> editarAction());
		btRemover.addActionListener(e -> removerAction());
		add(btAdicionar, grid().pos(0, 0).fill());
		add(btEditar, grid().pos(0, 1).fill());
		add(btRemover, grid().pos(0, 2).fill());
	}

	public abstract void adicionarAction();

	/**
	 * Unlike the other two hooks this one has an empty default, so a subclass may leave Editar
	 * doing nothing.
	 */
	public void editarAction() {
	}

	public abstract void removerAction();

	public Botao getBtAdicionar() {
		return btAdicionar;
	}

	public Botao getBtEditar() {
		return btEditar;
	}

	public Botao getBtRemover() {
		return btRemover;
	}
}
